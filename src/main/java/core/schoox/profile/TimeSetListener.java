/*
 * Finishes the date-time pick. The chosen hour and minute go into the calendar that
 * DateSetListener already set, and applyDate then receives its milliseconds with type 2.
 */
package core.schoox.profile;

import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener {
    final DateSetListener dateListener;


    TimeSetListener(DateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        dateListener.chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateListener.chosen.set(Calendar.MINUTE, minute);

        dateListener.adapter.applyDate(dateListener.chosen.getTimeInMillis(), 2);
    }

}
