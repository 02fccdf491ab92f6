package core.schoox.events;

import java.io.Serializable;

/**
 * One segment of an in-person event day. As EventJsonParser fills it: the title, the presenter
 * slot holds the start time text ("from") and the location slot the end time text ("to"); the
 * visible, enrolled and free flags hold upcoming, in progress and completed.
 */
public class EventSession implements Serializable {

    private String title;
    private String presenter;
    private String location;
    private long startTime;
    private long endTime;
    private boolean visible;
    private boolean enrolled;
    private boolean free;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPresenter() {
        return presenter;
    }

    public void setPresenter(String presenter) {
        this.presenter = presenter;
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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
