// Stands in for material-calendarview 2.x's format.TitleFormatter: the text of the month header.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {

    CharSequence format(CalendarDay day);
}
