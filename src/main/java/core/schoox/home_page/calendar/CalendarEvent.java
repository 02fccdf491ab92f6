/*
 * Maps one JSON calendar event, or an array of them, onto a CalendarEvent holding identity, text,
 * timing, display colors and registration links. parse reads every scalar with opt getters, then
 * attaches an optional nested TimeData and finally a SyncResult summary built from the already
 * parsed type, subtype and colors. parseList runs parse over each element and keeps only the
 * non-null results. Any exception inside parse turns the whole event into null, so one malformed
 * field drops the event rather than yielding a partly filled object.
 */
package core.schoox.home_page.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements Serializable {
    /**
     * Filled from the JSON key "id"; setId and getId write and read this field.
     */
    private int eventId;
    private String type;
    private String subType;
    private String userId;
    private String title;
    private String description;
    private boolean showDescription;
    private String descriptionText;
    /**
     * startDate and endDate come from the keys "start" and "end" and are 0 when absent, since
     * optLong defaults to 0.
     */
    private long startDate;
    private long endDate;
    /**
     * timeOffset, hour, minute and duration are read with optInt and default to 0 when the key is
     * missing.
     */
    private int timeOffset;
    private String datum;
    private int hour;
    private int minute;
    private String meridian;
    /**
     * Null unless the JSON has a "timeData" key holding an object.
     */
    private TimeData timeData;
    private int duration;
    private String location;
    private String textColor;
    private String color;
    private boolean allDay;
    private boolean social;
    private boolean showRegister;
    private String registerLink;
    private String unregisterLink;
    private String link;
    /**
     * Derived value that parse rebuilds from type, subType, textColor and color; toString prints
     * it under the label eventType.
     */
    private SyncResult summary;

    /**
     * Missing keys give defaults rather than failures: optInt and optLong give 0, optBoolean gives
     * false and optString gives an empty string, so type, subType and link are never null on an
     * event built here.
     */
    public static CalendarEvent parse(String calendarEvent) {
        if (calendarEvent == null) return null;
        CalendarEvent e = new CalendarEvent();

        try {
            JSONObject event = new JSONObject(calendarEvent);
            e.setId(event.optInt("id"));
            e.setType(event.optString("type"));
            e.setSubType(event.optString("subType"));
            e.setUserId(event.optString("user_id"));
            e.setTitle(event.optString("title"));
            e.setDescription(event.optString("description"));
            e.setShowDescription(event.optBoolean("showDescription"));
            e.setDescriptionText(event.optString("description_text"));
            e.setStartDate(event.optLong("start"));
            e.setEndDate(event.optLong("end"));
            e.setTimeOffset(event.optInt("timeOffset"));
            e.setDatum(event.optString("datum"));
            e.setHour(event.optInt("hour"));
            e.setMinute(event.optInt("minute"));
            e.setMeridian(event.optString("meridian"));
            e.setDuration(event.optInt("duration"));
            e.setLocation(event.optString("location"));
            e.setTextColor(event.optString("textColor"));
            e.setColor(event.optString("color"));
            e.setAllDay(event.optBoolean("allDay"));
            e.setSocial(event.optBoolean("social"));
            e.setShowRegister(event.optBoolean("showRegister"));
            e.setRegisterLink(event.optString("registerLink"));
            e.setUnregisterLink(event.optString("unregisterLink"));
            e.setLink(event.optString("link"));

            // has only checks that the key exists; if "timeData" holds something other than an
            // object, optJSONObject returns null, the toString call throws, and the catch below
            // discards the whole event.
            if (event.has("timeData"))
                e.setTimeData(TimeData.parse(event.optJSONObject("timeData").toString()));

            // Must stay after the setters above: SyncResult reads type, subType, textColor and
            // color through the getters, so building it earlier would pass it null fields.
            e.setSummary(new SyncResult(e.getType(), e.getSubType(), e.getTextColor(), e.getColor()));

            return e;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * For example, an array of three events where the second has a non-object "timeData" yields a
     * two-element list; text that is not a JSON array yields an empty list.
     */
    public static List<CalendarEvent> parseList(String calendarEvents) {
        List<CalendarEvent> calendarEventList = new ArrayList<>();
        try {
            JSONArray events = new JSONArray(calendarEvents);
            for (int i = 0; i < events.length(); i++) {
                CalendarEvent e = CalendarEvent.parse(events.get(i).toString());
                if (e != null) calendarEventList.add(e);
            }
            return calendarEventList;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void setSummary(SyncResult summary) {
        this.summary = summary;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setId(int eventId) {
        this.eventId = eventId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeridian(String meridian) {
        this.meridian = meridian;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRegisterLink(String registerLink) {
        this.registerLink = registerLink;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public void setShowRegister(boolean showRegister) {
        this.showRegister = showRegister;
    }

    public void setSocial(boolean social) {
        this.social = social;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTimeData(TimeData timeData) {
        this.timeData = timeData;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnregisterLink(String unregisterLink) {
        this.unregisterLink = unregisterLink;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public long getEndDate() {
        return endDate;
    }

    public SyncResult getSummary() {
        return summary;
    }

    public int getId() {
        return eventId;
    }

    public String getLink() {
        return link;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getSubType() {
        return subType;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDatum(String datum) {
        this.datum = datum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Lists every field in declaration order under the label S_Event; the nested timeData and
     * summary appear through their own toString.
     */
    @Override
    public String toString() {
        return "S_Event{" +
                "id=" + eventId +
                ", type='" + type + '\'' +
                ", subType='" + subType + '\'' +
                ", userId='" + userId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", showDescription=" + showDescription +
                ", descriptionText='" + descriptionText + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", timeOffset=" + timeOffset +
                ", datum='" + datum + '\'' +
                ", hour=" + hour +
                ", minute=" + minute +
                ", meridian='" + meridian + '\'' +
                ", timeData=" + timeData +
                ", duration=" + duration +
                ", location='" + location + '\'' +
                ", textColor='" + textColor + '\'' +
                ", color='" + color + '\'' +
                ", allDay=" + allDay +
                ", social=" + social +
                ", showRegister=" + showRegister +
                ", registerLink='" + registerLink + '\'' +
                ", unRegisterLink='" + unregisterLink + '\'' +
                ", link='" + link + '\'' +
                ", eventType=" + summary +
                '}';
    }
}
