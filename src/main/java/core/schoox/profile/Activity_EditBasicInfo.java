/*
 * Lets the user edit name, surname, bio and country, and sends them to the server. onCreate fills
 * the inputs from saved state or the intent extras, enables each one by its permission flag and
 * starts CountriesTask. CountriesTask fills the spinner and preselects the current country. save
 * validates the names, builds the JSON body and runs ProfileSaveTask, whose success runnable
 * broadcasts the changes and closes the screen. selectedCountryId falls back to the initial
 * country_id whenever the spinner has no valid selection.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the user's name, surname, country and bio, each only where the permissions passed in
 * allow; the profile gets the changes through the "21" (name and country) and "22" (bio)
 * broadcasts.
 */
public class Activity_EditBasicInfo extends SchooxActivity {

    private EditText nameInput, surnameInput, bioInput;
    private Spinner countrySpinner;
    private Button saveButton;
    /**
     * This is the country id passed in or saved, or -1 when absent. It preselects the spinner and
     * is the fallback id.
     */
    private int countryId;
    /**
     * These are the spinner rows as (id as text, name) pairs, in display order. The list stays
     * empty until CountriesTask parses an answer.
     */
    private final ArrayList<Pair<String, String>> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = savedInstanceState != null ? savedInstanceState
                : (getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        countryId = args.getInt("country_id", -1);

        setContentView(LayoutIds.activity_edit_basic_info);
        setActionBarTitle(SchooxUtils.translate("Edit"));

        nameInput = (EditText) findViewById(ViewIds.nameInput);
        nameInput.setHint(SchooxUtils.translate("Name"));
        nameInput.setText(args.getString("name"));
        // Name and surname share the canEditName flag. A missing flag reads as false and leaves
        // the field disabled.
        nameInput.setEnabled(args.getBoolean("canEditName"));
        surnameInput = (EditText) findViewById(ViewIds.surnameInput);
        surnameInput.setHint(SchooxUtils.translate("Surname"));
        surnameInput.setText(args.getString("surname"));
        surnameInput.setEnabled(args.getBoolean("canEditName"));
        bioInput = (EditText) findViewById(ViewIds.bioInput);
        bioInput.setHint(SchooxUtils.translate("Bio"));
        bioInput.setText(args.getString("bio"));
        bioInput.setEnabled(args.getBoolean("canEditBio"));
        countrySpinner = (Spinner) findViewById(ViewIds.countrySpinner);
        countrySpinner.setEnabled(args.getBoolean("canEditCountry"));

        saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        // The button is enabled when CountriesTask answers, whether or not the list parsed.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        new CountriesTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Starting from the original extras keeps the permission flags across recreation. The
        // edited texts and the current country selection then overwrite their keys.
        outState.putAll(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        outState.putString("name", nameInput.getText().toString());
        outState.putString("surname", surnameInput.getText().toString());
        outState.putString("bio", bioInput.getText().toString());
        outState.putInt("country_id", selectedCountryId());
    }

    private int selectedCountryId() {
        int position = countrySpinner.getSelectedItemPosition();
        // Example: with rows ("5", "Greece") and ("9", "Italy") at position 1, the result is 9. A
        // position of -1, when no adapter is set, gives countryId.
        return position >= 0 && position < countries.size() ? Integer.parseInt(countries.get(position).first) : countryId;
    }

    private void save() {
        final String name = nameInput.getText().toString().trim();
        final String surname = surnameInput.getText().toString().trim();
        // Both names are required even when they are disabled for editing; the bio may be empty.
        if (name.isEmpty() || surname.isEmpty()) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Please fill in your name"));
            return;
        }
        final int newCountryId = selectedCountryId();
        final int position = countrySpinner.getSelectedItemPosition();
        // Null when the countries did not load; the broadcast then leaves the shown country as is.
        final String countryName = position >= 0 && position < countries.size() ? countries.get(position).second : null;
        final String bio = bioInput.getText().toString();
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("surname", surname);
            body.put("country_id", newCountryId);
            body.put("bio", bio);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return;
        }
        // The runnable runs after a successful save. Both broadcasts go out even for fields the
        // permissions kept disabled, carrying their unchanged values.
        new ProfileSaveTask(this, "save_basic_info", body, new Runnable() {
            @Override
            public void run() {
                Intent info = new Intent(String.valueOf(21));
                info.putExtra("name", name);
                info.putExtra("surname", surname);
                info.putExtra("country_id", newCountryId);
                if (countryName != null)
                    info.putExtra("country_name", countryName);
                LocalBroadcastManager.getInstance(Activity_EditBasicInfo.this).sendBroadcast(info);
                Intent bioIntent = new Intent(String.valueOf(22));
                bioIntent.putExtra("bio", bio);
                LocalBroadcastManager.getInstance(Activity_EditBasicInfo.this).sendBroadcast(bioIntent);
                finish();
            }
        }).execute();
    }

    /** The countries to choose from, as (id, name) pairs. */
    private class CountriesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(),
                    SchooxUtils.mobileApiUrl + "mobile/profile.php?action=get_countries", true);
        }

        @Override
        protected void onPostExecute(String result) {
            // The answer is ignored once the screen is closing.
            if (isFinishing())
                return;
            saveButton.setEnabled(true);
            try {
                // A null or malformed answer throws here and shows the network error. If the
                // exception comes before setAdapter, the spinner gets no adapter and save falls
                // back to countryId.
                JSONArray items = new JSONObject(result).getJSONArray("countries");
                int selected = -1;
                countries.clear();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    countries.add(new Pair<>(String.valueOf(o.optInt("id")), o.optString("name")));
                    if (o.optInt("id") == countryId)
                        selected = i;
                }
                // When the current country is missing from the list, it is put first with an empty
                // name so the selection still holds that id. With countryId -1, this adds a row
                // with id -1.
                if (selected < 0) {
                    countries.add(0, new Pair<>(String.valueOf(countryId), ""));
                    selected = 0;
                }
                countrySpinner.setAdapter(new StringPairSpinnerAdapter(Activity_EditBasicInfo.this, countries));
                countrySpinner.setSelection(selected);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_EditBasicInfo.this);
            }
        }
    }
}
