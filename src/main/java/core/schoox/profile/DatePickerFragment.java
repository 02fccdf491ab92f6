package core.schoox.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.utils.SchooxUtils;

import java.util.Calendar;

/**
 * A date picker whose stored dates are in epoch seconds; the min and max bounds are handed
 * straight to DatePicker, which takes milliseconds.
 */
public class DatePickerFragment extends AppCompatDialogFragment implements
        DatePickerDialog.OnDateSetListener {

    private long selectedDate;
    private long minDate;
    private long maxDate;
    private long extraValue;
    private DateSetListener listener;

    public interface DateSetListener {
        void onDateChosen(long date, long extraValue);
    }

    public static DatePickerFragment newInstance(DateSetListener listener, long selectedDate, long extraValue) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.selectedDate = selectedDate;
        fragment.extraValue = extraValue;
        // A value of -1 marks a bound as unset, and the same -1 means "no date selected" for
        // selectedDate.
        fragment.minDate = -1;
        fragment.maxDate = -1;
        return fragment;
    }

    public static DatePickerFragment newInstanceWithMin(DateSetListener listener, long selectedDate, long date, long extraValue) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.selectedDate = selectedDate;
        fragment.extraValue = extraValue;
        fragment.minDate = date;
        fragment.maxDate = -1;
        return fragment;
    }

    public static DatePickerFragment newInstanceWithRange(DateSetListener listener, long selectedDate, long minDate, long maxDate, long extraValue) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.selectedDate = selectedDate;
        fragment.extraValue = extraValue;
        fragment.minDate = minDate;
        fragment.maxDate = maxDate;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance(SchooxUtils.getTimeZone());
        if (selectedDate != -1)
            c.setTimeInMillis(selectedDate * 1000);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // If the selected date equals the min date, the picker opens one day later.
        int day = selectedDate != -1 && selectedDate == minDate ? c.get(Calendar.DAY_OF_MONTH) + 1 : c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
        if (minDate > -1)
            picker.getDatePicker().setMinDate(minDate);

        // Without an explicit max, the upper limit is ten years after the initial date.
        c.add(Calendar.YEAR, 10);
        if (maxDate > -1)
            picker.getDatePicker().setMaxDate(maxDate);
        else
            picker.getDatePicker().setMaxDate(c.getTime().getTime());
        return picker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picked date goes back as epoch seconds, together with the caller's extraValue.
        if (listener != null) {
            listener.onDateChosen(SchooxUtils.toEpochSeconds(year, month, day), extraValue);
        }
    }

}
