/*
 * Opens a DatePickerDialog on a given date, optionally bounded, and reports the chosen day as
 * epoch seconds along with a caller-supplied extraValue. The three factories differ only in the
 * bounds they pass, with -1 meaning unset. onCreateDialog reads the values back when it builds the
 * dialog, and onDateSet converts the picked day through SchooxUtils.toEpochSeconds for the
 * listener.
 */
package core.schoox.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.utils.SchooxUtils;

import java.util.Calendar;

/**
 * A date picker whose stored dates are in epoch seconds; the min and max bounds are handed
 * straight to DatePicker, which takes milliseconds. The values go in the arguments; a recreated
 * picker takes its host activity as listener when that is one.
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

    /**
     * Leaves both bounds at -1, so only the default ten-year maximum applies.
     */
    public static DatePickerFragment newInstance(DateSetListener listener, long selectedDate, long extraValue) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.setArguments(arguments(selectedDate, -1, -1, extraValue));
        return fragment;
    }

    /**
     * The date argument becomes the minimum bound; the maximum stays -1.
     */
    public static DatePickerFragment newInstanceWithMin(DateSetListener listener, long selectedDate, long date, long extraValue) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.setArguments(arguments(selectedDate, date, -1, extraValue));
        return fragment;
    }

    public static DatePickerFragment newInstanceWithRange(DateSetListener listener, long selectedDate, long minDate, long maxDate, long extraValue) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.setArguments(arguments(selectedDate, minDate, maxDate, extraValue));
        return fragment;
    }

    /**
     * These keys must match the ones onCreateDialog reads.
     */
    private static Bundle arguments(long selectedDate, long minDate, long maxDate, long extraValue) {
        Bundle args = new Bundle();
        args.putLong("selectedDate", selectedDate);
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        args.putLong("extraValue", extraValue);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to a factory takes precedence; the host is used only when no listener
        // is set.
        if (listener == null && context instanceof DateSetListener) {
            listener = (DateSetListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the arguments set by one of the factories; getArguments() would be null
        // otherwise.
        selectedDate = getArguments().getLong("selectedDate");
        minDate = getArguments().getLong("minDate");
        maxDate = getArguments().getLong("maxDate");
        extraValue = getArguments().getLong("extraValue");
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance(SchooxUtils.getTimeZone());
        // With -1 the calendar keeps the current time in the SchooxUtils time zone. Otherwise
        // seconds become milliseconds, e.g. 1,700,000,000 s gives 1,700,000,000,000 ms.
        if (selectedDate != -1)
            c.setTimeInMillis(selectedDate * 1000);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // When the preselected date equals the minimum bound, the dialog opens one day after it.
        // The -1 check keeps two unset values from matching.
        int day = selectedDate != -1 && selectedDate == minDate ? c.get(Calendar.DAY_OF_MONTH) + 1 : c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
        if (minDate > -1)
            picker.getDatePicker().setMinDate(minDate);

        // Moves the calendar ten years past the opening date (today or the selected date). It is
        // used only as the maximum when none was given.
        c.add(Calendar.YEAR, 10);
        if (maxDate > -1)
            picker.getDatePicker().setMaxDate(maxDate);
        else
            picker.getDatePicker().setMaxDate(c.getTime().getTime());
        return picker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (listener != null) {
            // month is zero-based, as DatePicker reports it, and is passed on unchanged.
            // extraValue comes back exactly as given, so the caller can tell which field was
            // picked.
            listener.onDateChosen(SchooxUtils.toEpochSeconds(year, month, day), extraValue);
        }
    }

}
