package core.schoox.events;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day (or online session) of an event: its date, start and end time texts and topic, its
 * times, and whether it is upcoming, in progress or completed. In-person days also carry their
 * segments.
 */
public class EventDetails2 implements Serializable {

    private String date;
    private String from;
    private String to;
    private String topic;
    private long startTime;
    private long endTime;
    private boolean upcoming;
    private boolean inProgress;
    private boolean completed;
    private ArrayList<EventSession> sessions = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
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

    public boolean isUpcoming() {
        return upcoming;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public ArrayList<EventSession> getSessions() {
        return sessions;
    }

    public void setSessions(ArrayList<EventSession> sessions) {
        this.sessions = sessions;
    }
}
