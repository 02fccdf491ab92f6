package core.schoox.events;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day (or online session) of an event. As EventJsonParser fills it: the title slot holds the
 * date, the description slot the start time text, the url slot the end time text and the location
 * slot the topic; registrable, open and enrolled hold upcoming, in progress and completed.
 * In-person days also carry their segments.
 */
public class EventDetails2 implements Serializable {

    private String title;
    private String description;
    private String url;
    private String location;
    private long startTime;
    private long endTime;
    private boolean registrable;
    private boolean open;
    private boolean enrolled;
    private ArrayList<EventSession> sessions = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** Seconds since the epoch. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Seconds since the epoch. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isRegistrable() {
        return registrable;
    }

    public void setRegistrable(boolean registrable) {
        this.registrable = registrable;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public ArrayList<EventSession> getSessions() {
        return sessions;
    }

    public void setSessions(ArrayList<EventSession> sessions) {
        this.sessions = sessions;
    }
}
