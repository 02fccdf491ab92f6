// Stands in for material-calendarview 2.x's DayViewFacade: collects what decorators put on one day.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    /** Adds a span (e.g. a LineBackgroundSpan) over the whole day number. */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }
}
