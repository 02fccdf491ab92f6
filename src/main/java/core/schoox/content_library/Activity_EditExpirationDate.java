/*
 * Lets the user set or clear an item's expiration date and choose whether its files are deleted
 * when it expires, then posts the change to the server. The element id, date and flag arrive as
 * intent extras; a date picker fills the date field, and a delete button empties it. On save the
 * inputs are validated, an AsyncTask posts them, and on a zero status the activity returns
 * RESULT_OK with the values it sent. The same three extra keys serve as intent input, saved-state
 * keys and result extras.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditExpirationDate extends SchooxActivity implements DatePickerFragment.DateSetListener {

    /**
     * Request code a caller can use to start this screen for a result. It is public static and not
     * final, so it can be reassigned at runtime.
     */
    public static int REQUEST_CODE = 101;
    public static String ELEMENT_ID_EXTRA = "element_id";
    public static String EXPIRATION_DATE_EXTRA = "expiration_date";
    public static String DELETE_FILES_EXTRA = "delete_course_files";
    private int elementId;
    /**
     * An empty string means the item has no expiration date. Null is not allowed, because onCreate
     * calls isEmpty on it.
     */
    private String expirationDate;
    /**
     * Flag received at launch. The checkbox, not this field, holds the user's current choice.
     */
    private boolean deleteFiles;
    private boolean hasExpirationDate;
    private TextView expirationDateView;
    private CheckBox deleteFilesCheckBox;
    private TextView insertDateError;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_expiration_date);

        setToolbarTitle(SchooxUtils.translate("Edit Expiration Date"));
        setupToolbar();

        // On a first launch the values come from the intent. After recreation they come from the
        // bundle written in onSaveInstanceState, which stores these fields and not the current
        // view contents.
        if (savedInstanceState == null) {
            elementId = getIntent().getIntExtra(ELEMENT_ID_EXTRA, 0);
            // getExtras() must not be null and the date extra must be present (empty for no date),
            // otherwise the isEmpty check below throws.
            expirationDate = getIntent().getExtras().getString(EXPIRATION_DATE_EXTRA);
            deleteFiles = getIntent().getExtras().getBoolean(DELETE_FILES_EXTRA);
        } else {
            elementId = savedInstanceState.getInt(ELEMENT_ID_EXTRA, 0);
            expirationDate = savedInstanceState.getString(EXPIRATION_DATE_EXTRA);
            deleteFiles = savedInstanceState.getBoolean(DELETE_FILES_EXTRA);
        }

        hasExpirationDate = !expirationDate.isEmpty();
        bindViews();
    }

    /**
     * Empties the field and restores the hint. It leaves the checkbox, the background and the
     * error label unchanged.
     */
    private void clearExpirationDate() {
        expirationDateView.setText("");
        expirationDateView.setHint(SchooxUtils.translate("eg.2020-07-06"));
    }

    private void bindViews() {
        TextView expirationDateTitle = (TextView) findViewById(ViewIds.expiration_date_title);
        expirationDateTitle.setText(SchooxUtils.translate("Expiration Date"));

        expirationDateView = (TextView) findViewById(ViewIds.expiration_date_input);
        expirationDateView.setText(hasExpirationDate ? expirationDate : "");
        expirationDateView.setHint(SchooxUtils.translate("eg.2020-07-06"));

        expirationDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String date = expirationDateView.getText().toString();
                // The current text is passed so the picker can start from it. The chosen date
                // comes back through onDateChosen.
                DateUtils.showDatePickerToday(date, Activity_EditExpirationDate.this, getSupportFragmentManager());
            }
        });

        ImageView deleteDate = (ImageView) findViewById(ViewIds.delete_date_button);

        deleteDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearExpirationDate();
            }
        });

        insertDateError = (TextView) findViewById(ViewIds.insert_date_error);
        insertDateError.setText(SchooxUtils.translate("Insert Date"));

        TextView deleteFilesTitle = (TextView) findViewById(ViewIds.delete_files_title);
        deleteFilesTitle.setText(SchooxUtils.translate("Delete files upon expiration"));

        deleteFilesCheckBox = (CheckBox) findViewById(ViewIds.delete_files_checkbox);
        deleteFilesCheckBox.setChecked(deleteFiles);

        saveButton = (Button) findViewById(ViewIds.save_button);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(saveClickListener);
    }

    @Override
    public void onDateChosen(long timestamp, long requestCode) {
        String dateFormat = "yyyy-MM-dd";
        // Convert seconds to milliseconds.
        timestamp = timestamp * 1000;
        expirationDateView.setText(DateUtils.formatTimestamp(timestamp, dateFormat));
        expirationDateView.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.date_field_background));
        insertDateError.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ELEMENT_ID_EXTRA, elementId);
        outState.putString(EXPIRATION_DATE_EXTRA, expirationDate);
        outState.putBoolean(DELETE_FILES_EXTRA, deleteFiles);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // save only when the date input is valid
            if (!hasInvalidDate()) {
                // The text and checkbox are read at click time and copied into the task, so later
                // edits do not affect a request that is already in flight.
                new SaveExpirationTask(elementId,
                        expirationDateView.getText().toString(),
                        deleteFilesCheckBox.isChecked()).execute();
            }
        }
    };

    /**
     * The only invalid case is an empty date with deletion checked. An empty date with the box
     * unchecked is valid and sends an empty date. As a side effect it sets the field background
     * and the error label for whichever case applies.
     */
    public boolean hasInvalidDate() {
        if (expirationDateView.getText().toString().isEmpty() && deleteFilesCheckBox.isChecked()) {
            // Deleting files needs a date: mark the date field as invalid.
            expirationDateView.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.date_field_error_background));
            insertDateError.setVisibility(View.VISIBLE);
            return true;
        } else {
            expirationDateView.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.date_field_background));
            insertDateError.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    private class SaveExpirationTask extends AsyncTask<String, Void, String> {

        private int elementId;
        private String expirationDate;
        private boolean deleteFiles;

        SaveExpirationTask(int elementId, String expirationDate, boolean deleteFiles) {
            this.elementId = elementId;
            this.expirationDate = expirationDate;
            this.deleteFiles = deleteFiles;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Built on SchooxUtils.mobileApiUrl; the action is passed in the query string, and
                // the values go in the POST body.
                String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?action=changeExpirationDate";
                HashMap<String, String> postParams = new HashMap<String, String>();
                // If no academy is set this throws NullPointerException, which the catch below
                // turns into a null result.
                postParams.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
                postParams.put("element_id", String.valueOf(elementId));
                postParams.put("expirationDate", expirationDate);
                // Sent as the string "true" or "false".
                postParams.put("deleteExpired", String.valueOf(deleteFiles));

                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postParams, null, true);
                // An empty body is turned into null, so onPostExecute handles both as a network
                // failure.
                return (response == null || response.equalsIgnoreCase("") ? null : response);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // The button is enabled again after every attempt, whatever the outcome, so after an
            // error the user can save again on this screen.
            saveButton.setEnabled(true);
            if (response == null || "".equalsIgnoreCase(response)) {
                SchooxUtils.showNetworkError(Activity_EditExpirationDate.this);
            } else {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Success needs a "status" key whose optInt value is 0. For example,
                    // {"status":0} and {"status":"0"} succeed, while {"status":"ok"} falls back to
                    // -1 and fails, as does a body with no status.
                    if (!responseObject.has("status") ||
                            responseObject.optInt("status", -1) != 0) {
                        SchooxUtils.showNetworkError(Activity_EditExpirationDate.this);
                    } else {
                        // The result echoes the values that were posted, so the caller can update
                        // its copy without reloading.
                        Intent intent = new Intent();
                        intent.putExtra(ELEMENT_ID_EXTRA, elementId);
                        intent.putExtra(EXPIRATION_DATE_EXTRA, expirationDate);
                        intent.putExtra(DELETE_FILES_EXTRA, deleteFiles);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                    SchooxUtils.showNetworkError(Activity_EditExpirationDate.this);
                }
            }
        }

    }

}
