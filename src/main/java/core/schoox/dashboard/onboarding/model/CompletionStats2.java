/*
 * Holds completed and delayed figures and a user count parsed from a JSON object string; fromJson
 * returns null for null input or for text that does not parse as an object.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CompletionStats2 implements Serializable {
    private double completed, delayed;
    private int usersCount;

    public static CompletionStats2 fromJson(String json) {
        if (json == null)
            return null;
        CompletionStats2 stats = new CompletionStats2();
        try {
            JSONObject object = new JSONObject(json);
            // optDouble without a fallback returns NaN for a missing or non-numeric key, while
            // optInt returns 0. For example, {"usersCount":5} gives NaN, NaN and 5.
            stats.setCompleted(object.optDouble("completed"));
            stats.setDelayed(object.optDouble("delayed"));
            stats.setUsersCount(object.optInt("usersCount"));
        } catch (Exception e) {
            return null;
        }
        return stats;
    }


    public double getCompleted() {
        return completed;
    }
    public double getDelayed() {
        return delayed;
    }
    public int getUsersCount() {
        return usersCount;
    }


    public void setCompleted(double completed) {
        this.completed = completed;
    }
    public void setDelayed(double delayed) {
        this.delayed = delayed;
    }
    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }
}
