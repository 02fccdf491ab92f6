/*
 * Holds four numeric completion figures parsed from a JSON object. fromJson returns null for null
 * or unparsable text and fills each absent or non-numeric key with 0.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CompletionStats implements Serializable {
    private Double completed;
    private Double notCompleted;
    private Double inTime;
    private Double delayed;

    public static CompletionStats fromJson(String json) {
        if (json == null)
            return null;

        CompletionStats result = new CompletionStats();

        try {
            JSONObject object = new JSONObject(json);

            // Every key falls back to 0, so a freshly parsed instance has no null figures; only
            // the setters can put null in.
            result.setCompleted(object.optDouble("completed", 0));
            result.setNotCompleted(object.optDouble("notCompleted", 0));
            result.setInTime(object.optDouble("inTime", 0));
            result.setDelayed(object.optDouble("delayed", 0));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public Double getCompleted() {
        return completed;
    }

    public Double getDelayed() {
        return delayed;
    }

    public double getInTime() {
        return inTime;
    }

    public void setCompleted(Double completed) {
        this.completed = completed;
    }

    public void setDelayed(Double delayed) {
        this.delayed = delayed;
    }

    public void setInTime(double inTime) {
        this.inTime = inTime;
    }

    public void setNotCompleted(Double notCompleted) {
        this.notCompleted = notCompleted;
    }
}
