/*
 * Shows the user's custom profile fields in a list for editing and submits them. The field list
 * comes from "customAttributes" in saved state or the extras and is handed to ProfileFieldAdapter.
 * SaveCustomFieldsTask sends that same list, so edits written by the adapter reach the save
 * directly. The task's answer comes back through onPermissionsError, which on success broadcasts
 * the fields and closes the screen.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Edits the user's custom profile fields (ProfileFieldAdapter) and saves them with
 * SaveCustomFieldsTask; the profile gets them back through the "28" broadcast.
 */
public class Activity_EditCustomFields extends SchooxActivity implements ProfileFieldAdapter.FieldChangeListener, EditPermissionsCallback {

    private List<ProfileInfo> fields;
    private Button saveButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // A missing bundle or key gives an empty list, so the screen still opens, with nothing to
        // edit.
        fields = args != null && args.getSerializable("customAttributes") != null
                ? (List<ProfileInfo>) args.getSerializable("customAttributes") : new ArrayList<ProfileInfo>();

        setContentView(LayoutIds.activity_edit_custom_fields);
        setActionBarTitle(SchooxUtils.translate("Edit"));

        RecyclerView list = (RecyclerView) findViewById(ViewIds.fieldsList);
        list.setLayoutManager(new LinearLayoutManager(this));
        ProfileFieldAdapter adapter = new ProfileFieldAdapter(getSupportFragmentManager(), this);
        adapter.setFields(fields);
        list.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.GONE);
        saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        // The button disables itself and shows the progress bar while the request runs; the answer
        // restores both.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                new SaveCustomFieldsTask(Activity_EditCustomFields.this,
                        SchooxUtils.getAuthPrefs(Activity_EditCustomFields.this).getString("userid", ""), fields).execute();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved together with its edits, so a recreated screen keeps unsaved changes.
        outState.putSerializable("customAttributes", (Serializable) fields);
    }

    /** The adapter writes each edit into the field itself. */
    @Override
    public void onFieldUpdated(ProfileInfo field) {
        // Any edit enables saving.
        saveButton.setEnabled(true);
    }

    /** SaveCustomFieldsTask never loads permissions. */
    @Override
    public void onPermissionsLoaded(EditPermissions permissions) {
    }

    /** The save's answer: null when nothing usable came back. */
    @Override
    public void onPermissionsError(String response) {
        progressBar.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        try {
            // Any answer that parses and has no "error" key counts as success: the edited fields
            // go out on the "28" broadcast and the screen closes. A null, unparsable or error
            // answer falls through to the network error and keeps the screen open for another try.
            if (response != null && !new JSONObject(response).has("error")) {
                Intent intent = new Intent(String.valueOf(28));
                intent.putExtra("customAttributes", (Serializable) fields);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                return;
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        SchooxUtils.showNetworkError(this);
    }
}
