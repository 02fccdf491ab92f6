/*
 * Lets the user pick the app language from a list fetched from the mobile API and saves the choice
 * back to the server. onCreate wires the views and starts LoadLanguagesTask, which fills the list
 * and reveals the Save button. A tap on a row leaves exactly one LanguageItem selected and records
 * its code in selectedLanguage. Save runs SaveLanguageTask with that code. On success the cached
 * language data is cleared and the app restarts at Activity_LoggingIn; on failure the button is
 * restored so the user can retry.
 */
package core.schoox.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChangeLanguage extends SchooxActivity {
    private Activity_ChangeLanguage thisActivity;
    private Application_Schoox app;

    private ListView languageList;
    private Button saveButton;
    private ProgressBar progressBar;


    private ArrayList<LanguageItem> languages;
    private ApiParser parser;
    private LanguageAdapter adapter;
    /**
     * Starts as the application's current language code, set in onCreate, so pressing Save without
     * tapping a row resubmits that code.
     */
    private String selectedLanguage = "";

    private void loadLanguages() {
        // Relies on app, which onCreate assigns before calling this.
        final String url = SchooxUtils.mobileApiUrl + "mobile/language.php?action=get_languages&acadId=" + app.getAcademy().getId();
        new LoadLanguagesTask().execute(url);
    }

    private void saveLanguage() {
        final String url = SchooxUtils.mobileApiUrl + "mobile/language.php?action=set_language&language_code=" + selectedLanguage;
        new SaveLanguageTask().execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(LayoutIds.activityChangeLanguage);
        setActivityTitle(SchooxUtils.translate("Change Language"));
        languageList = findViewById(ViewIds.languageList);

        saveButton = findViewById(ViewIds.languageSaveButton);
        saveButton.setTypeface(SchooxUtils.typeface);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(saveClickListener);
        // Stays hidden until the language list has loaded, so a save cannot start before a list is
        // shown.
        saveButton.setVisibility(View.INVISIBLE);

        progressBar = findViewById(ViewIds.languageProgress);

        parser = new ApiParser(thisActivity);

        app = (Application_Schoox) thisActivity.getApplication();
        selectedLanguage = app.getLanguageCode(false);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every other row's flag so only the tapped position stays selected, then
                // redraws the list.
                for (int i = 0; i < languages.size(); i++) {
                    if (i == position) {
                        languages.get(i).setSelected(true);
                        selectedLanguage = languages.get(i).getCode();
                    } else languages.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();

            }
        });

        loadLanguages();

    }

    private class LoadLanguagesTask extends AsyncTask<String, Void, ArrayList<LanguageItem>> {

        @Override
        protected ArrayList<LanguageItem> doInBackground(String... params) {
            if (!isCancelled()) {
                String response = ApiClient.INSTANCE.executeGet(Activity_ChangeLanguage.this, params[0], true);
                // A null from the parser, or from a task that was already cancelled, reaches
                // onPostExecute and is shown as a network error.
                return parser.parseLanguageOptions(response);
            }
            return null;
        }

        @Override
        protected void onCancelled() { // after cancelled this is run in main thread
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final ArrayList<LanguageItem> result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                SchooxUtils.showNetworkError(thisActivity);
            } else {
                languages = result;
                saveButton.setVisibility(View.VISIBLE);
                adapter = new LanguageAdapter(thisActivity, languages);
                languageList.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    /*
     * Task to save the selected language
     */
    private class SaveLanguageTask extends AsyncTask<String, Void, String> {
        String languageCode = null;
        String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            // Returns null without sending a request when cancelled; AsyncTask then calls
            // onCancelled instead of onPostExecute.
            if (isCancelled()) return null;

            String response = ApiClient.INSTANCE.executeGet(thisActivity, params[0], true);

            try {
                // A null response is parsed as an empty string, which JSONObject rejects, so it
                // ends in the catch below and returns null with errorMessage still unset.
                JSONObject json = new JSONObject(response == null ? "" : response);
                // A reply with an "error" key yields null plus its message; otherwise the
                // "language_code" value is both stored and returned as the success result.
                if (json.has("error")) {
                    errorMessage = json.getString("error");
                } else return languageCode = json.getString("language_code");
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onCancelled() { // after cancelled this is run in main thread
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final String result) {
            progressBar.setVisibility(View.GONE);

            // Shows errorMessage and swaps back the normal button background. It also reattaches
            // the click listener that onPreExecute removed, so Save can be pressed again.
            if (result == null) {
                SchooxUtils.showSnackbar(thisActivity, errorMessage);
                saveButton.setBackgroundResource(DrawableIds.saveButtonNormal);
                saveButton.setOnClickListener(saveClickListener);
            } else {
                // Cached translations are dropped before restarting through Activity_LoggingIn
                // with the "light" extra, and this screen is finished so back does not return to
                // it.
                app.clearLanguageCache();
                Intent restart = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                Bundle extras = new Bundle();
                extras.putBoolean("light", true);
                restart.putExtras(extras);
                startActivity(restart);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Detaching the listener while the request runs stops repeated taps from starting more
            // save tasks.
            saveButton.setOnClickListener(null);

        }
    }


    /*
     * Listener for Save button click
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pressed background stays until the failure path of SaveLanguageTask restores the
            // normal one.
            saveButton.setBackgroundResource(DrawableIds.saveButtonPressed);
            saveLanguage();
        }
    };
}
