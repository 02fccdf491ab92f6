/*
 * Turns a JSON array of event objects into EventItem values and holds each event's fields for
 * display. parseList walks the array and hands every element, as text, to parse. parse copies only
 * the keys present, so absent keys keep Java defaults (0, false or null), and an element it cannot
 * read is dropped rather than failing the whole list. isActive judges an event by comparing its
 * end time in seconds with the device clock.
 */
package core.schoox.dashboard.employees.event;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventItem {
    private int id;
    private String title;
    /**
     * Start and end times come from the nested timeData object; isActive treats endTime as
     * seconds, with 0 meaning there is no end.
     */
    private long startTime;
    private long endTime;
    private boolean sameDate;
    private boolean showHour;
    private String text;
    private String photo;
    private String url;
    private int type;
    private boolean bundle;
    private String date;
    private int timestamp;
    private int attendees;
    private int attendance;
    private String slavesNr;
    private String bundleStart;
    private String bundleEnd;
    private String connectedWith;
    /**
     * Not sent by the server: parse always clears it, and only setSelected changes it afterwards.
     */
    private boolean selected;

    public static List<EventItem> parseList(String jsonString) {
        List<EventItem> eventItems = new ArrayList<>();
        try {
            // A string that is not a JSON array throws here, and the catch then returns an empty
            // list.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is serialized again and parsed on its own, and a null from parse is
                // skipped, so the result can be shorter than the array. For example, an array of
                // three objects whose second has a non-object timeData yields two items.
                EventItem eventItem = parse(jsonArray.get(i).toString());
                if (eventItem != null) {
                    eventItems.add(eventItem);
                }
            }
        } catch (JSONException e) {
            // Logged and answered with a new empty list, so callers never get null.
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
        return eventItems;
    }

    private static EventItem parse(String jsonString) {
        // Created before the null check and returned only when the whole object reads without an
        // exception.
        EventItem eventItem = new EventItem();
        if (jsonString == null) {
            return null;
        } else {
            try {
                // A string that is not an object, such as a number taken from the array, throws
                // here and makes the item null.
                JSONObject json = new JSONObject(jsonString);

                // has() followed by optInt means a key present with a non-numeric value sets 0
                // rather than failing the item.
                if (json.has("id")) {
                    eventItem.setId(json.optInt("id"));
                }
                if (json.has("title") && json.optString("title") != null) {
                    eventItem.setTitle(json.optString("title"));
                }
                if (json.has("timeData")) {
                    // getJSONObject throws when timeData is not an object, which discards the
                    // whole item and not just its times.
                    JSONObject timeData = json.getJSONObject("timeData");
                    if (timeData.has("startTime")) {
                        eventItem.setStartTime(timeData.optLong("startTime"));
                    }
                    if (timeData.has("endTime")) {
                        eventItem.setEndTime(timeData.optLong("endTime"));
                    }
                    if (timeData.has("sameDate")) {
                        eventItem.setSameDate(timeData.optBoolean("sameDate"));
                    }
                    if (timeData.has("showHour")) {
                        eventItem.setShowHour(timeData.optBoolean("showHour"));
                    }
                    if (timeData.has("text") && timeData.optString("text") != null) {
                        eventItem.setText(timeData.optString("text"));
                    }
                }
                if (json.has("photo") && json.optString("photo") != null) {
                    eventItem.setPhoto(json.optString("photo"));
                }
                if (json.has("url") && json.optString("url") != null) {
                    eventItem.setUrl(json.optString("url"));
                }
                if (json.has("type")) {
                    eventItem.setType(json.optInt("type"));
                }
                if (json.has("bundle")) {
                    // optBoolean accepts a boolean true or the text "true"; anything else sets
                    // false.
                    eventItem.setBundle(json.optBoolean("bundle"));
                }
                if (json.has("date") && json.optString("date") != null) {
                    eventItem.setDate(json.optString("date"));
                }
                // The separate timestamp key is read as an int, unlike the long start and end
                // times.
                if (json.has("timestamp")) {
                    eventItem.setTimestamp(json.optInt("timestamp"));
                }
                if (json.has("attendees")) {
                    eventItem.setAttendees(json.optInt("attendees"));
                }
                if (json.has("attendance")) {
                    eventItem.setAttendance(json.optInt("attendance"));
                }
                if (json.has("slavesNr") && json.optString("slavesNr") != null) {
                    eventItem.setSlavesNr(json.optString("slavesNr"));
                }
                if (json.has("bundleStart") && json.optString("bundleStart") != null) {
                    eventItem.setBundleStart(json.optString("bundleStart"));
                }
                if (json.has("bundleEnd") && json.optString("bundleEnd") != null) {
                    eventItem.setBundleEnd(json.optString("bundleEnd"));
                }
                if (json.has("connectedWith") && json.optString("connectedWith") != null) {
                    eventItem.setConnectedWith(json.optString("connectedWith"));
                }
                // Every parsed item starts unselected, whatever the JSON holds.
                eventItem.setSelected(false);
            } catch (Exception e) {
                eventItem = null;
            }
            return eventItem;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public boolean isBundle() {
        return bundle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAttendance() {
        return attendance;
    }

    public int getAttendees() {
        return attendees;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    public String getSlavesNr() {
        return slavesNr;
    }

    public void setSlavesNr(String slavesNr) {
        this.slavesNr = slavesNr;
    }

    public String getBundleStart() {
        return bundleStart;
    }

    public void setBundleStart(String bundleStart) {
        this.bundleStart = bundleStart;
    }

    public String getBundleEnd() {
        return bundleEnd;
    }

    public void setBundleEnd(String bundleEnd) {
        this.bundleEnd = bundleEnd;
    }

    public void setConnectedWith(String connectedWith) {
        this.connectedWith = connectedWith;
    }

    /** The event's date as the server words it. */
    public String getDate() {
        return date;
    }

    /** The text that goes with the event's time (its time zone). */
    public String getText() {
        return text;
    }

    /** An event is active until its end time (seconds) has passed; one without an end stays active. */
    public boolean isActive() {
        // For example, endTime 100 gives 100000 ms, long past, so the result is false; endTime 0
        // short-circuits to true without reading the clock.
        return endTime == 0 || endTime * 1000L > System.currentTimeMillis();
    }
}
