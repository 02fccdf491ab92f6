// Stands in for material-calendarview 2.x's CalendarDay (com.prolificinteractive:material-calendarview),
// which no registry we reach serves: a day value with months numbered 1..12, backed by a LocalDate.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

public final class CalendarDay {

    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay today() {
        return from(LocalDate.now());
    }

    /** @param month 1 for January to 12 for December */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(LocalDate.of(year, month, day));
    }

    public static CalendarDay from(LocalDate date) {
        return date == null ? null : new CalendarDay(date);
    }

    public LocalDate getDate() {
        return date;
    }

    public int getYear() {
        return date.getYear();
    }

    /** @return 1 for January to 12 for December */
    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    /** Whether this day lies between the bounds, both included; a null bound is open. */
    public boolean isInRange(CalendarDay minDate, CalendarDay maxDate) {
        return (minDate == null || !minDate.date.isAfter(date))
                && (maxDate == null || !maxDate.date.isBefore(date));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth() + "}";
    }
}
