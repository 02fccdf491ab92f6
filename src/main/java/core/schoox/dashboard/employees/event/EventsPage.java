/*
 * Parses one page of events from a JSON object into a counter, a load-more flag and a list of
 * EventItem values. A null string or unreadable JSON yields a null page, while missing keys keep
 * their defaults: 0, false and an empty list.
 */
package core.schoox.dashboard.employees.event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventsPage {
    private int counter;
    private boolean loadMore;
    /**
     * Starts empty so a page without an events key still returns a non-null list.
     */
    private List<EventItem> events = new ArrayList<>();

    public static EventsPage parse(String jsonString) {

        EventsPage page = new EventsPage();

        if (jsonString == null) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(jsonString);

                if (json.has("counter")) {
                    page.setCounter(json.optInt("counter"));
                }
                if (json.has("loadMore")) {
                    page.setLoadMore(json.optBoolean("loadMore"));
                }
                if (json.has("events")) {
                    // An events value that is not an array makes parseList return an empty list,
                    // so the page survives without events.
                    List<EventItem> eventItems = EventItem.parseList(json.get("events").toString());
                    page.setEvents(eventItems);
                }

            } catch (Exception e) {
                page = null;
            }
            return page;
        }
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setEvents(List<EventItem> events) {
        this.events = events;
    }

    public List<EventItem> getEvents() {
        return events;
    }
}
