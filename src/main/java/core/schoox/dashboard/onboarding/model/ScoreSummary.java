/*
 * Holds completed, not-completed, in-time and delayed figures from a training JSON object as boxed
 * Doubles; fromJson returns null for null or malformed input.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ScoreSummary implements Serializable {
    /**
     * Boxed fields are null on an instance made with new and never filled; fromJson sets all four.
     */
    private Double completed, notCompleted,inTime, delayed;

    public static ScoreSummary fromJson(String json) {
        if (json == null)
            return null;
        ScoreSummary summary = new ScoreSummary();
        try {
            JSONObject object = new JSONObject(json);
            // The explicit fallback of 0 makes a missing or non-numeric key give 0.0 instead of
            // NaN. For example, {"completed":75} gives 75.0, 0.0, 0.0 and 0.0.
            summary.setCompleted(object.optDouble("completed",0));
            summary.setNotCompleted(object.optDouble("notCompleted",0));
            summary.setInTime(object.optDouble("inTime",0));
            summary.setDelayed(object.optDouble("delayed",0));
        } catch (Exception e) {
            return null;
        }
        return summary;
    }


    public Double getCompleted() {
        return completed;
    }
    public Double getDelayed() {
        return delayed;
    }
    public Double getInTime() {
        return inTime;
    }


    public void setCompleted(Double completed) {
        this.completed = completed;
    }
    public void setDelayed(Double delayed) {
        this.delayed = delayed;
    }
    public void setInTime(Double inTime) {
        this.inTime = inTime;
    }
    public void setNotCompleted(Double notCompleted) {
        this.notCompleted = notCompleted;
    }
}
