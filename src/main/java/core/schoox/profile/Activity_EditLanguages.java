/*
 * Keeps a copy of the languages and the levels, read from saved state first and then from the
 * intent, and shows them through LanguageAdapter, which shares the same languages list. Add
 * Language runs LanguagesTask, which offers only names not already listed in
 * Activity_AllLanguages. onActivityResult then merges the languages the picker returns marked as
 * required. Save posts every language through ProfileSaveTask and broadcasts the list on "20"
 * before finishing. onSaveInstanceState keeps both lists across recreation.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the user's languages (LanguageAdapter: level, preferred language, removal) and adds new
 * ones picked in Activity_AllLanguages; the profile gets the saved list through the "20"
 * broadcast.
 */
public class Activity_EditLanguages extends SchooxActivity {

    /**
     * The request code that onActivityResult checks before reading the picked languages.
     */
    private static final int PICK_LANGUAGES = 1;

    private ArrayList<Language> languages;
    private List<Certification> levels;
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes before the intent extras, so added or edited languages survive
        // recreation.
        Bundle args = savedInstanceState != null ? savedInstanceState
                : (getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        languages = args.getSerializable("languages") != null
                ? new ArrayList<>((List<Language>) args.getSerializable("languages")) : new ArrayList<Language>();
        levels = args.getSerializable("levels") != null
                ? (List<Certification>) args.getSerializable("levels") : new ArrayList<Certification>();

        setContentView(LayoutIds.activity_edit_languages);
        setActionBarTitle(SchooxUtils.translate("Languages"));

        RecyclerView list = (RecyclerView) findViewById(ViewIds.languagesList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same languages list, so additions in onActivityResult appear after
        // notifyDataSetChanged.
        adapter = new LanguageAdapter(languages, levels, this, list);
        list.setAdapter(adapter);

        Button addButton = (Button) findViewById(ViewIds.addButton);
        addButton.setText(SchooxUtils.translate("Add Language"));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LanguagesTask().execute();
            }
        });
        Button saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("languages", languages);
        outState.putSerializable("levels", (Serializable) levels);
    }

    /**
     * Names match regardless of case, so "english" matches "English". Languages with a null name
     * never match.
     */
    private boolean hasLanguage(String name) {
        for (Language language : languages) {
            if (language.getName() != null && language.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /** The languages picked in Activity_AllLanguages (marked required) join the list. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_LANGUAGES || resultCode != RESULT_OK || data == null)
            return;
        ArrayList<Language> picked = (ArrayList<Language>) data.getSerializableExtra("langs");
        if (picked == null)
            return;
        for (Language language : picked) {
            // The picker marks chosen languages as required. The flag is cleared before adding,
            // and languages already listed are skipped.
            if (language.isRequired() && !hasLanguage(language.getName())) {
                language.setRequired(false);
                // isEmpty is checked on each pass, so only the first language added to an empty
                // list becomes active.
                language.setActive(languages.isEmpty());
                languages.add(language);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void save() {
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (Language language : languages) {
                JSONObject item = new JSONObject();
                // LanguagesTask sets the label and the code to the same value, so "code" sends
                // that value for picked languages.
                item.put("code", language.getLabel());
                item.put("name", language.getName());
                item.put("level", language.getLevel());
                item.put("active", language.isActive());
                items.put(item);
            }
            body.put("languages", items);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return;
        }
        new ProfileSaveTask(this, "save_languages", body, new Runnable() {
            @Override
            public void run() {
                // The profile listens on action "20" and gets the list under "selectedLanguages".
                Intent intent = new Intent(String.valueOf(20));
                intent.putExtra("selectedLanguages", languages);
                LocalBroadcastManager.getInstance(Activity_EditLanguages.this).sendBroadcast(intent);
                finish();
            }
        }).execute();
    }

    /** Loads the languages that can be added, then opens the picker with them. */
    private class LanguagesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(),
                    SchooxUtils.mobileApiUrl + "mobile/profile.php?action=get_languages", true);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is dropped if the screen is already closing.
            if (isFinishing())
                return;
            try {
                JSONArray items = new JSONObject(result).getJSONArray("languages");
                ArrayList<Language> options = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    // Languages the user already has are left out of the picker.
                    if (hasLanguage(o.optString("name")))
                        continue;
                    Language language = new Language();
                    language.setName(o.optString("name"));
                    language.setLabel(o.optString("code"));
                    language.setCode(o.optString("code"));
                    options.add(language);
                }
                Intent intent = new Intent(Activity_EditLanguages.this, Activity_AllLanguages.class);
                intent.putExtra("langs", options);
                startActivityForResult(intent, PICK_LANGUAGES);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_EditLanguages.this);
            }
        }
    }
}
