/*
 * Parses a JSON array of curriculum event entries into CurriculumEvent objects. It uses the same
 * per-element, skip-on-failure pattern as the course parser. The nested timeData object is handed
 * to TimeData.parse.
 */
package core.schoox.dashboard.employees.curricula_steps;

import core.schoox.home_page.calendar.TimeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumEvent implements Serializable {

    private int eventId;
    private String title;
    /**
     * Kept as the raw string from the JSON, with no date parsing.
     */
    private String date;
    private String status;
    private TimeData timeData;

    /**
     * Any exception drops the whole event, not just the bad field. If timeData is present but is
     * not an object, optJSONObject returns null and the following toString throws. The entry then
     * comes back as null and is left out of the list, as it is when TimeData.parse throws.
     */
    private static CurriculumEvent parseEvent(String eventjson) {
        CurriculumEvent curr_event = new CurriculumEvent();
        if (eventjson == null)
            return null;
        try {
            JSONObject event = new JSONObject(eventjson);
            if (event.has("id"))
                curr_event.setEventId(event.optInt("id"));
            if (event.has("title"))
                curr_event.setTitle(event.optString("title"));
            if (event.has("date"))
                curr_event.setDate(event.optString("date"));
            if (event.has("status"))
                curr_event.setStatus(event.optString("status"));
            if (event.has("timeData")) {
                TimeData timeData = TimeData.parse(event.optJSONObject("timeData").toString());
                curr_event.setTimeData(timeData);
            }
            return curr_event;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Elements that are not JSON objects are skipped one by one. Text that is not a JSON array
     * gives an empty list, and the printed stack trace is the only sign of that failure.
     */
    public static List<CurriculumEvent> parseEventList(String json) {
        List<CurriculumEvent> courses = new ArrayList<>();
        try {
            JSONArray objects = new JSONArray(json);
            for (int i = 0; i < objects.length(); i++) {
                CurriculumEvent course = parseEvent(objects.get(i).toString());
                if (course != null) {
                    courses.add(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            courses = new ArrayList<>();
        }
        return courses;
    }

    public String getStatus() {
        return status;
    }

    public TimeData getTimeData() {
        return timeData;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeData(TimeData timeData) {
        this.timeData = timeData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "S_Event{" +
                "id=" + eventId +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                ", status='" + status + '\'' +
                ", timeData=" + timeData +
                '}';
    }
}
