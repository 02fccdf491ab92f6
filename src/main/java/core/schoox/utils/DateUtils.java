/*
 * Converts date strings between patterns and formats epoch milliseconds, mostly in the zone
 * returned by SchooxUtils.getTimeZone(). It also opens a DatePickerFragment seeded from a
 * "yyyy-MM-dd" string. Each method builds its own SimpleDateFormat, so no formatter is shared
 * between calls. On a ParseException the string methods log it and return the input unchanged, and
 * the picker helpers log it and show nothing.
 */
package core.schoox.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import core.schoox.profile.DatePickerFragment;
import core.schoox.profile.DatePickerFragment.DateSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Both parse and format use the device's default zone, so wall-clock fields carry over
	 * unchanged; e.g. "14:05" read as "HH:mm" and written as "h:mm a" gives "2:05 PM".
	 */
	public static String reformatDate(String dateString, String fromFormat, String toFormat) {
		SimpleDateFormat inputformat = new SimpleDateFormat(fromFormat, Locale.US);
		try {
			long startTime = inputformat.parse(dateString).getTime();
			inputformat.applyPattern(toFormat);
			return (inputformat.format(startTime));
		} catch (ParseException e) {
			SchooxUtils.logError(e);
		}
		return dateString;
	}

	public static String formatTimestamp(long startTime, String formatPattern) {
		SimpleDateFormat inputformat = new SimpleDateFormat(formatPattern, Locale.US);
		inputformat.setTimeZone(SchooxUtils.getTimeZone());
		return inputformat.format(startTime);
	}

	/**
	 * The same as formatTimestamp: a time in milliseconds in the given pattern.
	 */
	public static String formatDate(long millis, String formatPattern) {
		return formatTimestamp(millis, formatPattern);
	}



	/**
	 * Parses in the app time zone, but outputformat gets neither a zone nor a locale, so the
	 * result is in the device's default zone and locale and shifts by the offset between the two
	 * zones.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String reformatDateInTimeZone(String dateString, String fromFormat, String toFormat) {
		SimpleDateFormat inputetformat = new SimpleDateFormat(fromFormat, Locale.US);
		inputetformat.setTimeZone(SchooxUtils.getTimeZone());
		SimpleDateFormat outputformat = new SimpleDateFormat(toFormat);
		try {
			long startTime = inputetformat.parse(dateString).getTime();
			return (outputformat.format(startTime));
		} catch (ParseException e) {
			SchooxUtils.logError(e);
		}
		return dateString;
	}

	/**
	 * Adds one calendar day in the default zone and keeps the time of day, so across a
	 * daylight-saving change the result is 23 or 25 hours from now rather than 24.
	 */
	public static long getTomorrowMillis() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		c.add(Calendar.DATE, 1);
		Date tomorrow = c.getTime();
		return tomorrow.getTime();
	}

	public static void showDatePicker(String oldDate, long min, long max, int step, DateSetListener listener, FragmentManager manager) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		sdf.setTimeZone(SchooxUtils.getTimeZone());
		long startTimestamp;
		try {
			// startTimestamp is in seconds, hence the division by 1000, and it is -1 when oldDate
			// is null or empty.
			startTimestamp = TextUtils.isEmpty(oldDate) ? -1 : sdf.parse(oldDate).getTime() / 1000;
			DatePickerFragment datePicker = DatePickerFragment.newInstanceWithRange(listener, startTimestamp, min, max, step);
			datePicker.show(manager, "datePicker");

		} catch (ParseException e) {
			SchooxUtils.logError(e);
		}

	}

	public static void showDatePickerFixed(String oldDate, long min, long max, DateSetListener listener, FragmentManager manager) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		sdf.setTimeZone(SchooxUtils.getTimeZone());
		long startTimestamp;
		try {
			startTimestamp = TextUtils.isEmpty(oldDate) ? -1 : sdf.parse(oldDate).getTime() / 1000;
			// Same as showDatePicker, with the step fixed at 1.
			DatePickerFragment datePicker = DatePickerFragment.newInstanceWithRange(listener, startTimestamp, min, max, 1);
			datePicker.show(manager, "datePicker");

		} catch (ParseException e) {
			SchooxUtils.logError(e);
		}

	}

	public static void showDatePickerToday(String oldDate, DateSetListener listener, FragmentManager manager) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		sdf.setTimeZone(SchooxUtils.getTimeZone());
		long startTimestamp;
		try {
			startTimestamp = TextUtils.isEmpty(oldDate) ? -1 : sdf.parse(oldDate).getTime() / 1000;
			// The lower bound comes from getTomorrowMillis(), so it moves with the current time on
			// each call.
			DatePickerFragment datePicker = DatePickerFragment.newInstanceWithMin(listener, startTimestamp, DateUtils.getTomorrowMillis(), 1);
			datePicker.show(manager, "datePicker");

		} catch (ParseException e) {
			SchooxUtils.logError(e);
		}

	}

}
