/*
 * Holds the timing block nested in a calendar event: start and end times, whether both fall on the
 * same date, whether to show the hour, and a display text. parse fills it from JSON with opt
 * getters, so absent keys become 0, false or an empty string.
 */
package core.schoox.home_page.calendar;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeData implements Serializable {
    private long startTime;
    private long endTime;
    private boolean sameDate;
    private boolean showHour;
    private String text;

    /**
     * Returns null for null input or for text that is not a JSON object; JSONException is the only
     * failure it catches.
     */
    public static TimeData parse(String timeData) {
        if (timeData == null) return null;
        TimeData data = new TimeData();
        try {
            JSONObject json = new JSONObject(timeData);
            data.setStartTime(json.optLong("startTime"));
            data.setEndTime(json.optLong("endTime"));
            data.setSameDate(json.optBoolean("sameDate"));
            data.setShowHour(json.optBoolean("showHour"));
            data.setText(json.optString("text"));
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Same format as CalendarEvent.toString, which embeds this output for its timeData field.
        return "S_TimeData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", sameDate=" + sameDate +
                ", showHour=" + showHour +
                ", text='" + text + '\'' +
                '}';
    }
}
