/*
 * Screen for changing the user's birthdate. It opens with a serialized SettingsGroup whose value
 * holds the current birthdate in epoch seconds. Tapping the date opens DatePickerFragment preset
 * to the shown day and capped one day before now. The pick is shown as yyyy-MM-dd in UTC, stored
 * in selectedSeconds, and enables Save. Save calls MySettingsViewModel.saveBirthdate, and the
 * observed JSON reply leads to a success message, a failure message or a network error. On success
 * the group's value changes and an updateBirthdate local broadcast carries the new value back to
 * the settings list.
 */
package core.schoox.settings.my_settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChangeBirthdate extends SchooxActivity implements DatePickerFragment.DateSelectListener {

    private TextView titleView;
    private TextView subtitleView;
    private TextView dateView;
    private TextView saveView;
    private LinearLayout saveButton;
    private MySettingsViewModel viewModel;
    /**
     * Comes from the intent, or from the saved bundle after recreation. Its value is the birthdate
     * in seconds; 0 leaves the field showing only its hint.
     */
    private SettingsGroup subBlock;
    /**
     * Written only by showDate, so it always matches the shown text. Its value is not rounded to
     * the day; a pick keeps the current UTC time of day. Both the save request and the success
     * broadcast send it.
     */
    private long selectedSeconds;

    @Override
    public void onDateSelected(long epochSeconds, long extra) {
        showDate(epochSeconds * 1000L);
        saveButton.setEnabled(true);
    }

    private void setupViews() {
        titleView = (TextView) findViewById(ViewIds.headerTitle);
        titleView.setText(SchooxUtils.translate("My Account"));

        subtitleView = findViewById(ViewIds.birthdateTitle);
        subtitleView.setText(SchooxUtils.translate("Change Birthdate"));

        dateView = findViewById(ViewIds.birthdateValue);
        // The hint shows the same yyyy-MM-dd form that openDatePicker parses back from the field.
        dateView.setHint("2020-07-06");

        saveView = findViewById(ViewIds.saveText);
        saveView.setText(SchooxUtils.translate("Save"));

        saveButton = findViewById(ViewIds.saveButton);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the shown text opens the picker on that day. While only the hint shows,
                // the text is empty and the picker starts on today.
                openDatePicker(dateView.getText().toString());
            }
        });

        // Save is enabled only by a date pick or by a finished save reply.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling before the call stops a second tap from sending another save while one
                // is pending. The result observer enables it again.
                saveButton.setEnabled(false);
                viewModel.saveBirthdate(selectedSeconds);
            }
        });

        // A nonzero stored value also seeds selectedSeconds through showDate. Save stays disabled
        // until the user picks a date.
        if (subBlock.getValue() != 0) {
            showDate(subBlock.getValue() * 1000L);
        }

        // Observed with this activity as lifecycle owner, so replies are delivered only while it
        // is active and stop once it is destroyed.
        viewModel.getBirthdateResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                saveButton.setEnabled(true);
                // Null or empty reply text is treated as a network failure.
                if (result != null && !"".equalsIgnoreCase(result)) {
                    try {
                        JSONObject reply = new JSONObject(result);
                        // Success needs a result field equal to "success", ignoring case. An error
                        // field without that gives the failure message. Any other JSON, or text
                        // that does not parse, gives the network error.
                        if (reply.has("result") && "success".equalsIgnoreCase(reply.optString("result", ""))) {
                            showMessage(SchooxUtils.translate("You have successfully changed your Birthdate."));
                            broadcastBirthdateChanged();
                        } else if (reply.has("error")) {
                            showMessage(SchooxUtils.translate("Unable to change Birthdate."));
                        } else {
                            SchooxUtils.showNetworkError(Activity_ChangeBirthdate.this);
                        }
                    } catch (JSONException e) {
                        SchooxUtils.logError(e);
                        SchooxUtils.showNetworkError(Activity_ChangeBirthdate.this);
                    }
                } else {
                    SchooxUtils.showNetworkError(Activity_ChangeBirthdate.this);
                }

            }
        });
    }

    /**
     * Parses the field as UTC midnight in seconds; for example, 2020-07-06 gives 1593993600. Empty
     * text passes -1, so the picker starts on today. A minimum of -1 leaves no lower bound, and
     * extra is 1. A parse failure is only printed, and no picker opens.
     */
    private void openDatePicker(String potentialDefaultDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long defaultTime = TextUtils.isEmpty(potentialDefaultDate) ? -1 : sdf.parse(potentialDefaultDate).getTime() / 1000L;
            DatePickerFragment.newInstance(this, defaultTime, -1, getMaxSelectableDate(), 1)
                    .show(getSupportFragmentManager(), "datePicker");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns milliseconds, one day before the current moment, in the app's time zone. The picker
     * uses it directly as setMaxDate, which takes milliseconds, unlike the preset, which is in
     * seconds.
     */
    private long getMaxSelectableDate() {
        Calendar calendar = Calendar.getInstance(SchooxUtils.getTimeZone());
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime().getTime();
    }

    /**
     * Formatting in UTC keeps the shown day equal to the UTC day the picker built. Integer
     * division drops leftover milliseconds, so 1593993600999 ms becomes 1593993600 s.
     */
    private void showDate(long timeMilliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateView.setText(sdf.format(timeMilliseconds));
        selectedSeconds = timeMilliseconds / 1000L;
    }

    /**
     * The held group is updated first, so a later state save keeps the new date. The settings list
     * reads subBlockId and value with getLongExtra.
     */
    private void broadcastBirthdateChanged() {
        subBlock.setValue(selectedSeconds);
        Intent intent = new Intent("updateBirthdate");
        intent.putExtra("subBlockId", subBlock.getId());
        intent.putExtra("value", selectedSeconds);
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
    }

    private void showMessage(String message) {
        showAlertDialog(new AlertDialogFragment.Builder()
              .setMessage(message)
              .setOkText(SchooxUtils.translate("OK"))
              .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityChangeBirthdate);
        // The view model must exist before setupViews observes it.
        viewModel = ViewModelProviders.of(this).get(MySettingsViewModel.class);

        // The intent must carry subBlock on first launch. After recreation, the saved copy also
        // keeps any value changed by a successful save.
        if (savedInstanceState == null) {
            subBlock = (SettingsGroup) getIntent().getExtras().getSerializable("subBlock");
        } else {
            subBlock = (SettingsGroup) savedInstanceState.getSerializable("subBlock");
        }
        setToolbarTitle(SchooxUtils.translate("My Account"));
        // setupViews reads subBlock and viewModel, so it runs after both are set.
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the group is saved. On recreation, setupViews rebuilds selectedSeconds from the
        // group's value.
        outState.putSerializable("subBlock", subBlock);
        super.onSaveInstanceState(outState);
    }
}
