/*
 * Wraps one page of events parsed from a JSON response, together with whether that page held any
 * item.
 */
package core.schoox.events2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsPage {
    private final boolean nonEmpty;
    private final List<Event> events;

    public EventsPage(boolean nonEmpty, List<Event> events) {
        this.nonEmpty = nonEmpty;
        this.events = events;
    }

    public static EventsPage parse(JSONObject response) {

        List<Event> items = new ArrayList<>();

        JSONArray array = response.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(Event.fromJson(array.optJSONObject(i)));
            }
        }

        // A response without an items array gives an empty page with hasItems false.
        return new EventsPage(items.size() > 0, items);
    }

    public List<Event> getEvents() {
        return events;
    }

    public boolean hasItems() {
        return nonEmpty;
    }
}
