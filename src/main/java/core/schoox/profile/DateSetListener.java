/*
 * Handles the date step of a two-step date-and-time pick. The chosen day is written into a shared
 * calendar, then a time dialog opens, and TimeSetListener finishes by handing the combined value
 * to ProfileFieldAdapter.applyDate.
 */
package core.schoox.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final Context context;
    final ProfileFieldAdapter adapter;
    final Calendar chosen;
    final Calendar initial;


    DateSetListener(ProfileFieldAdapter adapter, Calendar reference, Context context, Calendar initial) {
        this.adapter = adapter;
        this.chosen = reference;
        this.context = context;
        this.initial = initial;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        chosen.set(year, month, dayOfMonth);

        // The time dialog starts at the hour and minute of the initial calendar, and the last
        // argument false gives a 12-hour clock.
        new android.app.TimePickerDialog(context, new TimeSetListener(this), initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), false).show();
    }

}
