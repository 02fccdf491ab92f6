// Stands in for material-calendarview 2.x's format.WeekDayFormatter: the labels of the week day row.
package com.prolificinteractive.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;

public interface WeekDayFormatter {

    CharSequence format(DayOfWeek dayOfWeek);
}
