/*
 * Holds three integer activity counts that fromJson reads from a JSON object and the getters
 * return.
 */
package core.schoox.careerpath;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityCounts implements Serializable {
    private int manual;
    private int automated;
    private int average;

    /**
     * optInt gives 0 for a missing or non-numeric key, so an empty object yields all three counts
     * as 0.
     */
    public static ActivityCounts fromJson(JSONObject jsonObject) {
        ActivityCounts activityCounts = new ActivityCounts();
        activityCounts.manual = jsonObject.optInt("manual");
        activityCounts.automated = jsonObject.optInt("automated");
        activityCounts.average = jsonObject.optInt("average");
        return activityCounts;
    }

    public int getAutomated() {
        return automated;
    }

    public int getAverage() {
        return average;
    }

    public int getManual() {
        return manual;
    }
}
