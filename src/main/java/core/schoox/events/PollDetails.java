/*
 * A plain Serializable holder with no logic, so an instance can be put whole into a Bundle or an
 * Intent extra.
 */
package core.schoox.events;

import java.io.Serializable;

/**
 * One event of an event bundle (catalog): its "from", "to" and "location" texts, whether it is
 * registered, rejected, reserved, maxed, available and available now, the preview mode and the
 * seats (-1 when not limited).
 */
public class PollDetails implements Serializable {

    /**
     * Each field stays at its Java default (0, null or false) until its setter is called. The
     * fields are not set from JSON here, so whoever builds an instance must fill each one.
     */
    private int id;
    private String title;
    private String from;
    private String to;
    private String location;
    private boolean registered;
    private boolean rejected;
    private boolean reserved;
    private boolean maxed;
    private boolean available;
    private boolean availableNow;
    private int previewMode;
    /**
     * A new instance has seats 0, not the -1 that means unlimited, so seats must always be set
     * explicitly.
     */
    private int seats;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public boolean isMaxed() {
        return maxed;
    }

    public void setMaxed(boolean maxed) {
        this.maxed = maxed;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailableNow() {
        return availableNow;
    }

    public void setAvailableNow(boolean availableNow) {
        this.availableNow = availableNow;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public int getSeats() {
        return seats;
    }

    /**
     * Stores any int without checks. Both -1 and 0 are accepted as they are.
     */
    public void setSeats(int seats) {
        this.seats = seats;
    }
}
