/*
 * Parses a JSON response's "events" array into a list of CurriculumEvent objects; a null response
 * gives null, and a response without the key gives an object whose event list is empty.
 */
package core.schoox.dashboard.employees.curricula_steps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculaEventsData implements Serializable {

    /**
     * Starts empty so getEvents does not return null when the response lacks the key.
     */
    private List<CurriculumEvent> events = new ArrayList<>();

    public static CurriculaEventsData parse(String response) {
        CurriculaEventsData data = new CurriculaEventsData();
        if (response == null) {
            return null;
        }

        try {
            JSONObject jObj = new JSONObject(response);
            // The array is re-serialized to text because parseEventList takes a string.
            if (jObj.has("events")) {
                data.setEvents(CurriculumEvent.parseEventList(jObj.optJSONArray("events").toString()));
            }

            // Any parse exception is logged and null is returned, so callers must treat null as a failure.
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public List<CurriculumEvent> getEvents() {
        return events;
    }

    public void setEvents(List<CurriculumEvent> events) {
        this.events = events;
    }
}
