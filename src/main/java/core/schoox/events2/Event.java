/*
 * Holds one event as read from a JSON object, with flat fields filled by setters and read back by
 * getters. The static fromJson method is the single place that maps JSON keys to fields, using
 * defaults for missing keys, so an Event built from an empty object has zero numbers, empty
 * strings and a null organizer. Equality and hashing use only the id, so two events with the same
 * id are treated as the same event in sets and maps no matter how their other fields differ.
 */
package core.schoox.events2;

import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class Event implements Serializable {


    private int id;
    private String title;
    private String location;
    private String organizer;
    private long startTime;
    private long endTime;
    private String displayDate;
    private String image;
    private String description;
    private boolean sameDate;
    private long seatsAvailable;
    private boolean showSeats;
    private int attendees;
    /**
     * Only two values are produced by fromJson: 0 when the JSON type equals "ilt_event" ignoring
     * case, and 1 for every other value, including a missing type.
     */
    private int type; //0 for "ilt_event", 1 for any other type

    private int bundleId;

    /**
     * Builds an Event from a JSON object, reading each key with optXxx so a missing key falls back
     * to its default instead of throwing. The "user" and "timeData" objects are optional; when
     * either is absent, the fields it would set keep their Java defaults.
     */
    public static Event fromJson(JSONObject object) {

        Event event = new Event();
        event.setId(object.optInt("id", 0));
        event.setAttendees(object.optInt("attendees", 0));
        event.setDescription(object.optString("description", ""));
        event.setDisplayDate(object.optString("display_date", ""));
        // Case-insensitive match: "ILT_EVENT" gives 0, while "webinar" or a missing key (read as
        // "") gives 1.
        event.setType(!object.optString("type", "").equalsIgnoreCase("ilt_event") ? 1 : 0);
        event.setTitle(object.optString("title", ""));
        event.setBundleId(object.optInt("bundleId", 0));
        event.setLocation(object.optString("location", ""));
        event.setImage(object.optString("image", ""));
        // Falls back to the "src" key only when "image" was missing or empty, so a non-empty
        // "image" always wins.
        if (StringUtils.isNullOrEmpty(event.getImage()) && object.has("src")) {
            event.setImage(object.optString("src", ""));
        }
        event.setShowSeats(object.optBoolean("showSeats", false));
        event.setSeatsAvailable(object.optLong("seatsAvailable", 0));
        JSONObject userObject = object.optJSONObject("user");
        if (userObject != null) {
            // First and last name are joined with one space, so a user with neither name gives " "
            // rather than an empty string.
            event.setOrganizer(userObject.optString("firstname", "") + " " + userObject.optString("lastname", ""));
        }
        JSONObject timeData = object.optJSONObject("timeData");
        if (timeData != null) {
            // Start and end times stay 0 when timeData or its keys are missing.
            event.setStartTime(timeData.optLong("startTime", 0));
            event.setEndTime(timeData.optLong("endTime", 0));
            event.setSameDate(timeData.optBoolean("sameDate", false));
        }


        return event;

    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setSeatsAvailable(long seatsAvailable) {
        this.seatsAvailable = seatsAvailable;
    }

    public void setShowSeats(boolean showSeats) {
        this.showSeats = showSeats;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAttendees() {
        return attendees;
    }

    public int getBundleId() {
        return bundleId;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    /**
     * Compares only the id and requires the exact Event class, so a subclass instance is never
     * equal to an Event.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Event.class != o.getClass()) return false;
        Event event = (Event) o;
        return id == event.id;
    }

    public String getImage() {
        return image;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Hashes the id alone, matching equals so that equal events land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public long getSeatsAvailable() {
        return seatsAvailable;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public boolean isShowSeats() {
        return showSeats;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    /**
     * Stores the given int as the bundle id without checking it; fromJson passes 0 when "bundleId"
     * is missing.
     */
    public void setBundleId(int isBundle) {
        this.bundleId = isBundle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
