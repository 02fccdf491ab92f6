/*
 * Builds the request form in code from the screen's extras or its saved state, lets the member
 * pick a day and type a frequency, and posts both through a background task. The fields academyId,
 * requestId, userId, date and frequency are read once in onCreate, written back in
 * onSaveInstanceState and sent as the save parameters, so all three places must keep the same
 * keys. While a save runs the button is disabled and a spinner shows. onSaved restores both and
 * then either closes the screen or reports the failure.
 */
package core.schoox.skillsRequestAssessment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Requests a skills assessment: for the member picked in selectMember ("userId") a new request is
 * made, and a request opened from Track Requests ("requestId") gets its date and frequency changed.
 * The date extra is in milliseconds (UTC midnight); a saved request ends the screen with RESULT_OK.
 * Server: mobile/skillManagement.php?action=save_request (acadId, id, userId, date in seconds,
 * frequency), answering {"status":1} or {"success":true}, else a "message".
 */
public class Activity_RequestAssessment extends SchooxActivity {

    /**
     * Taken from the extras, else from the current academy of Application_Schoox.
     */
    private long academyId;
    /**
     * 0 means no existing request; with userId also 0 the screen hands over to the member picker.
     */
    private long requestId;
    private long userId;
    /**
     * Milliseconds at UTC midnight of the chosen day; todayUtc when no date was passed.
     */
    private long date;
    /**
     * Only the starting value; the saved and sent value is read back from frequencyInput.
     */
    private int frequency;

    private TextView dateText;
    private EditText frequencyInput;
    private Button saveButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once the screen has saved state, that bundle is read instead of the intent, so a picked
        // date or typed frequency survives recreation; with neither, an empty bundle makes every
        // default apply.
        Bundle extras = savedInstanceState != null ? savedInstanceState
                : (getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        academyId = extras.getLong("academyId", Application_Schoox.getInstance().getAcademy().getId());
        requestId = extras.getLong("requestId", 0);
        userId = extras.getLong("userId", 0);
        date = extras.getLong("date", todayUtc());
        frequency = extras.getInt("frequency", 0);
        String memberName = extras.getString("memberName", "");

        // Opened with neither a request nor a member (as a feature target): the member is picked
        // first, and the picker comes back here with it.
        if (requestId == 0 && userId == 0) {
            Intent intent = new Intent(this, Activity_SelectMember.class);
            intent.putExtra("acadId", academyId);
            startActivity(intent);
            // Finishing here leaves no empty form behind the picker; the picker opens a new form
            // with academyId, userId and memberName.
            finish();
            return;
        }

        setContentView(buildContent(memberName));
        setScreenTitle(SchooxUtils.translate("Request Assessment"));
        showDate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("academyId", academyId);
        outState.putLong("requestId", requestId);
        outState.putLong("userId", userId);
        outState.putLong("date", date);
        // Read from the input, so the typed text is kept rather than the starting value.
        outState.putInt("frequency", readFrequency());
        // memberName has no field, so it is copied from the intent, which the system hands back
        // when the screen is recreated.
        outState.putString("memberName", getIntent().getStringExtra("memberName"));
    }

    private View buildContent(String memberName) {
        // 16 dp in pixels: on a density of 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        // The name line appears only when memberName was given, as the picker does; a request
        // opened without it shows only date and frequency.
        if (!StringUtils.isNullOrEmpty(memberName)) {
            TextView member = new TextView(this);
            member.setText(memberName);
            column.addView(member);
        }

        TextView dateLabel = new TextView(this);
        dateLabel.setText(SchooxUtils.translate("Date"));
        dateLabel.setPadding(0, padding, 0, 0);
        column.addView(dateLabel);

        dateText = new TextView(this);
        dateText.setPadding(0, padding / 2, 0, padding / 2);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        column.addView(dateText);

        TextView frequencyLabel = new TextView(this);
        frequencyLabel.setText(SchooxUtils.translate("Frequency"));
        frequencyLabel.setPadding(0, padding, 0, 0);
        column.addView(frequencyLabel);

        frequencyInput = new EditText(this);
        frequencyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        frequencyInput.setText(String.valueOf(frequency));
        column.addView(frequencyInput);

        saveButton = new Button(this);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        column.addView(saveButton);

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        column.addView(progressBar);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        return scroll;
    }

    /**
     * Midnight of today's date in UTC, not in the device's zone, matching how showDate and
     * pickDate read the value.
     */
    private static long todayUtc() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void showDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        // Formatting in UTC keeps the shown day equal to the stored one; in a zone west of UTC the
        // local view of UTC midnight would fall on the day before.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateText.setText(format.format(date));
    }

    private void pickDate() {
        // The picker opens on the stored day, read in UTC.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                // set(year, month, day, 0, 0, 0) leaves milliseconds alone, so they are cleared
                // here to store exactly 00:00:00.000 UTC.
                calendar.set(Calendar.MILLISECOND, 0);
                date = calendar.getTimeInMillis();
                showDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Empty, non-numeric or out-of-int-range text gives 0; surrounding spaces are trimmed first,
     * so " 7 " gives 7.
     */
    private int readFrequency() {
        try {
            return Integer.parseInt(frequencyInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void save() {
        HashMap<String, String> params = new HashMap<>();
        params.put("acadId", String.valueOf(academyId));
        // 0 for a new request, the opened request's id otherwise.
        params.put("id", String.valueOf(requestId));
        params.put("userId", String.valueOf(userId));
        // The server takes seconds: 86400000 ms is sent as "86400".
        params.put("date", String.valueOf(date / 1000L));
        params.put("frequency", String.valueOf(readFrequency()));
        // Stays disabled until onSaved, so a second tap cannot send a second request while one is
        // running.
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new SaveRequestTask(params).execute();
    }

    private void onSaved(String response) {
        progressBar.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        boolean saved = false;
        String message = null;
        try {
            JSONObject json = new JSONObject(response);
            // Either reply form counts as saved; a null or non-JSON response throws into the catch
            // and leaves saved false.
            saved = json.optInt("status", 0) == 1 || json.optBoolean("success", false);
            message = json.optString("message", null);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        if (!saved) {
            // The server's message is shown when one came, else the generic network error.
            if (message != null && !message.isEmpty())
                SchooxUtils.showSnackbar(this, message);
            else
                SchooxUtils.showNetworkError(this);
            return;
        }
        // RESULT_OK tells a caller that started this screen for a result that the request was
        // stored.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** Sends the request. */
    private class SaveRequestTask extends AsyncTask<Void, Void, String> {
        private final HashMap<String, String> params;

        SaveRequestTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The academy id goes both in the query string and in the posted parameters.
            String url = SchooxUtils.mobileApiUrl + "mobile/skillManagement.php?action=save_request&acadId=" + academyId;
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread after doInBackground, so onSaved may touch the views.
            onSaved(response);
        }
    }
}
