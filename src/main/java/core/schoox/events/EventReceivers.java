/*
 * Wraps the list of receivers read from a JSON object's "receivers" array, handing the array to
 * EventOption.listFromJson to build the entries.
 */
package core.schoox.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventReceivers implements Serializable {

    /**
     * Starts as an empty list, so a JSON object without a usable "receivers" array yields an empty
     * list, not null.
     */
    private List<EventOption> receivers = new ArrayList<>();

    public EventReceivers() {
    }

    // Expects an object holding a "receivers" array of entries with "id" and "name"
    public static EventReceivers fromJson(String eventOptions) {
        if (eventOptions == null)
            return null;

        EventReceivers eventReceivers = new EventReceivers();
        try {
            JSONObject obj = new JSONObject(eventOptions);
            if (obj.has("receivers") && obj.optJSONArray("receivers") != null) {
                eventReceivers.setReceivers(EventOption.listFromJson(obj.optJSONArray("receivers").toString()));
            }
        } catch (Exception e) {
            return null;
        }
        return eventReceivers;
    }

    public List<EventOption> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<EventOption> receivers) {
        this.receivers = receivers;
    }
}
