/*
 * Makes the user pick a primary language before login continues. The list comes from the
 * "languages" array of the "response" extra, or from saved state along with any earlier pick, and
 * is shown through a LanguageAdapter. The adapter reports taps to onLanguageSelected, which stores
 * the choice and enables Save. Save runs a ChangeLanguageTask. Its onSuccess opens the logging-in
 * screen with "light" set, while its onFailure, like Up, clears user data and returns home.
 */
package core.schoox.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ForceChangeLanguage extends SchooxActivity implements LanguageAdapter.OnLanguageSelectedListener, LanguageChangeListener {
    private ArrayList<Language> languages;
    private TextView titleText;
    private RecyclerView languageList;
    private LanguageAdapter adapter;
    private Button saveButton;
    private Language selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.forceChangeLanguage);
        super.setToolbarTitle(SchooxUtils.translate("Change Language"));
        super.enableHomeAsUp();

        if (savedInstanceState == null) {
            Intent receivedIntent = getIntent();
            String languagesString = receivedIntent.getStringExtra("response");
            try {
                JSONObject languagesObject = new JSONObject(languagesString);
                languages = Language.listFromJson(languagesObject.optJSONArray("languages"));
            } catch (JSONException jsone) {
                // On a parse failure user data is cleared and languages stays null, and it is
                // passed to the adapter as it is.
                SchooxUtils.clearUserData(this);
            }
        } else {
            languages = (ArrayList<Language>) savedInstanceState.getSerializable("languages");
            // The earlier pick is restored so the adapter can be given it as the current
            // selection.
            selectedLanguage = (Language) savedInstanceState.getSerializable("selectedLanguage");
        }

        titleText = (TextView) findViewById(ViewIds.languageTitle);
        titleText.setTypeface(SchooxUtils.typeface);
        titleText.setText(SchooxUtils.translate("Please Select Your Primary Language"));

        languageList = (RecyclerView) findViewById(ViewIds.languageList);
        languageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The activity is given twice, once as context and once as the listener for taps.
        adapter = new LanguageAdapter(this, languages, selectedLanguage, this);
        languageList.setAdapter(adapter);

        saveButton = (Button) findViewById(ViewIds.saveButton);
        // Save starts disabled and is only enabled by onLanguageSelected, so the task isn't
        // started before a tap.
        saveButton.setEnabled(false);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task reports back through onSuccess or onFailure on this activity.
                ChangeLanguageTask changeLanguageTask = new ChangeLanguageTask(Activity_ForceChangeLanguage.this, selectedLanguage);
                changeLanguageTask.execute();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("languages", languages);
        // Saves both the list and the pick, since recreation doesn't parse the intent again.
        bundle.putSerializable("selectedLanguage", selectedLanguage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            SchooxUtils.clearUserData(this);
            startActivity(HomeNavigator.intentProvider.createActivityIntent(this));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLanguageSelected(Language selectedLanguage) {
        this.saveButton.setEnabled(true);
        // Stores the latest tap; repeated taps just replace it, and the task sends whichever was
        // picked last.
        this.selectedLanguage = selectedLanguage;
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this, Activity_LoggingIn.class);
        intent.putExtra("light", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure() {
        SchooxUtils.clearUserData(this);
        // Same exit as Up: the session is cleared and the home intent started.
        startActivity(HomeNavigator.intentProvider.createActivityIntent(this));
        finish();
    }
}
