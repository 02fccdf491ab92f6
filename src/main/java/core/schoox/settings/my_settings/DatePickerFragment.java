/*
 * Date picker dialog that reports the picked day as epoch seconds through DateSelectListener.
 * newInstance stores a preset day, optional bounds and an opaque extra in the fragment arguments.
 * onCreateDialog reads them back, opens a DatePickerDialog on the preset day in UTC and applies
 * the bounds, defaulting the upper bound to ten years ahead. onDateSet converts the pick through
 * toEpochSeconds and passes it to the listener along with extra.
 */
package core.schoox.settings.my_settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * selectedTime is in seconds, with -1 meaning today. minTime and maxTime are in milliseconds,
     * with -1 meaning no bound.
     */
    private long selectedTime;
    private long extra;
    private long minTime;
    private long maxTime;
    private DateSelectListener listener;

    // Year 0 or 1970 falls back to yesterday (UTC)
    public static int toEpochSeconds(int year, int month, int day) {
        // Keeps the current UTC time of day and replaces only the year, month and day, so the
        // result is not midnight. The month is zero-based, as Calendar uses, so (2020, 6, 6) gives
        // 2020-07-06. The int cast holds results up to 2147483647 seconds.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long dateLong;
        if (year == 0 || year == 1970) {
            // Calendar is lenient, so day minus one rolls back across month starts; day 1 becomes
            // the last day of the previous month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            dateLong = calendar.getTimeInMillis() / 1000L;
            return (int) dateLong;
        } else {
            calendar.set(Calendar.YEAR, year);
        }
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        dateLong = calendar.getTimeInMillis() / 1000L;
        return (int) dateLong;
    }

    public interface DateSelectListener {
        void onDateSelected(long epochTime, long extra);
    }

    public static DatePickerFragment newInstance(DateSelectListener listener, long selectedTime, long minTime, long maxTime, long extra) {
        DatePickerFragment res = new DatePickerFragment();
        // The values go in the arguments, so they outlive a recreated fragment; the listener does
        // not, and a recreated picker takes its host activity as listener when that is one.
        res.listener = listener;
        Bundle args = new Bundle();
        args.putLong("selectedTime", selectedTime);
        args.putLong("extra", extra);
        args.putLong("minTime", minTime);
        args.putLong("maxTime", maxTime);
        res.setArguments(args);
        return res;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof DateSelectListener) {
            listener = (DateSelectListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        selectedTime = getArguments().getLong("selectedTime");
        extra = getArguments().getLong("extra");
        minTime = getArguments().getLong("minTime");
        maxTime = getArguments().getLong("maxTime");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // With -1 the calendar stays on the current UTC moment.
        if (selectedTime != -1L) {
            calendar.setTimeInMillis(selectedTime * 1000L);
        }
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // When the preset, in milliseconds, equals the minimum bound exactly, the dialog opens one
        // day later. For example, a preset of 1000 s with minTime 1000000 ms opens on the next
        // day.
        int currentDay = selectedTime != -1L && selectedTime * 1000L == minTime ? calendar.get(Calendar.DATE) + 1 : calendar.get(Calendar.DATE);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this,
                currentYear, currentMonth, currentDay);
        // Only values above -1 count as a bound, so 0 is still applied as a minimum.
        if (minTime > -1L) {
            dpd.getDatePicker().setMinDate(minTime);
        }
        // The calendar still holds the preset day or now, so the default upper bound is ten years
        // after that.
        calendar.add(Calendar.YEAR, 10);
        if (maxTime > -1L) {
            dpd.getDatePicker().setMaxDate(maxTime);
        } else {
            dpd.getDatePicker().setMaxDate(calendar.getTime().getTime());
        }
        return dpd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // If no listener was given or found, the pick is dropped.
        if (listener != null) {
            listener.onDateSelected(toEpochSeconds(year, month, day), extra);
        }
    }
}
