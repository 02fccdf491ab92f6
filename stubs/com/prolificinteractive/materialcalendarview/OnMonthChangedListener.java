// Stands in for material-calendarview 2.x's OnMonthChangedListener: told when another month is shown.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    /** @param date the first day of the month now shown */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
