// Stands in for material-calendarview 2.x's OnDateSelectedListener: told when the user taps a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
