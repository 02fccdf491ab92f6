/*
 * Turns JSON text from the server into calendar event objects, one at a time through parse or from
 * an array through parseList, which hands each element to parse. The id, title, date and status
 * fields are read from the event object itself, while the two times, the two flags and text come
 * from a nested "timeData" object. Fields whose key is absent keep Java defaults of 0, false or
 * null. A failed parse shows up as null from parse, and as a dropped entry or an empty list from
 * parseList.
 */
package core.schoox.dashboard.employees.course_steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent {
    /**
     * Both times are read with optLong from timeData, so a missing or non-numeric value leaves 0.
     */
    private long startTime, endTime;
    private int id;
    private boolean sameDate, showHour;
    private String title, date, text, status;

    public static CalendarEvent parse(String jsonString) {

        CalendarEvent event = new CalendarEvent();
        // A null input yields null rather than an empty event; the instance built above is
        // discarded.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("id"))
                event.setId(jsonObject.optInt("id"));
            if (jsonObject.has("title") && jsonObject.optString("title") != null)
                event.setTitle(jsonObject.optString("title"));
            if (jsonObject.has("date") && jsonObject.optString("date") != null)
                event.setDate(jsonObject.optString("date"));
            // If "timeData" is present but is not an object, such as a string or JSON null,
            // optJSONObject gives null and none of the five timing fields are touched.
            if (jsonObject.has("timeData") && jsonObject.optJSONObject("timeData") != null) {
                JSONObject obj = jsonObject.optJSONObject("timeData");
                if (obj.has("startTime"))
                    event.setStartTime(obj.optLong("startTime"));
                if (obj.has("endTime"))
                    event.setEndTime(obj.optLong("endTime"));
                // optBoolean accepts true/false or the strings "true"/"false"; a numeric 1 reads
                // as false.
                if (obj.has("sameDate"))
                    event.setSameDate(obj.optBoolean("sameDate"));
                if (obj.has("showHour"))
                    event.setShowHour(obj.optBoolean("showHour"));
                if (obj.has("text") && obj.optString("text") != null)
                    event.setText(obj.optString("text"));
            }
            if (jsonObject.has("status") && jsonObject.optString("status") != null)
                event.setStatus(jsonObject.optString("status"));

            return event;

        } catch (JSONException e) {
            // Malformed text lands here; the caller sees null, and parseList skips that entry.
            e.printStackTrace();
            return null;
        }

    }

    public static List<CalendarEvent> parseList(String jsonArrayString) {
        List<CalendarEvent> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text and parsed again. An element that is not
                // an object, such as 7, fails in parse and is dropped, so [{"id":3},7] yields a
                // list of one event.
                String jsonString = jsonArray.get(i).toString();
                CalendarEvent event = parse(jsonString);
                if (event != null) {
                    list.add(event);
                }
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
            // If the outer text is not a JSON array, a new empty list is returned.
            return new ArrayList<>();
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
