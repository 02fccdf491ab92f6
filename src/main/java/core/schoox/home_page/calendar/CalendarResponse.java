/*
 * Parses the calendar endpoint's reply into the event list and the visible color legend. Events go
 * through CalendarEvent.parseList. Colors arrive as a JSON object whose values are color objects;
 * those values are gathered into an array, parsed one by one with CalendarColor.parse and kept
 * only when visible.
 */
package core.schoox.home_page.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarResponse implements Serializable {
    private List<CalendarColor> colors;
    /**
     * Starts as an empty list, whereas colors stays null until parse sets it.
     */
    private List<CalendarEvent> events = new ArrayList<>();

    /**
     * A missing "events" array, a missing "colors" object or any color value that is not an object
     * throws from the strict getters, and the whole response becomes null.
     */
    public static CalendarResponse parse(String response) {
        if (response == null) return null;
        CalendarResponse cr = new CalendarResponse();
        try {
            JSONObject json = new JSONObject(response);
            cr.setEvents(CalendarEvent.parseList(json.getJSONArray("events").toString()));
            JSONObject colorsObject = json.getJSONObject("colors");

            Iterator<String> keys = colorsObject.keys();
            JSONArray colors = new JSONArray();
            while (keys.hasNext()) {
                colors.put(colorsObject.getJSONObject(keys.next()));
            }

            List<CalendarColor> calendarColors = new ArrayList<>();
            for (int i = 0; i < colors.length(); i++) {
                CalendarColor calendarColor = CalendarColor.parse(colors.get(i).toString());
                if (calendarColor != null) {
                    if (calendarColor.isVisible()) calendarColors.add(calendarColor);
                }
            }
            cr.setColors(calendarColors);
            return cr;
        } catch (Exception e) {
            return null;
        }
    }

    public List<CalendarColor> getColors() {
        return colors;
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }

    public void setColors(List<CalendarColor> colors) {
        this.colors = colors;
    }

    public void setEvents(List<CalendarEvent> events) {
        this.events = events;
    }
}
