/*
 * Holds activity label strings and an average value read from a JSON object by fromJson, and
 * exposes the automated, manual and name labels through getters.
 */
package core.schoox.careerpath;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityLabels implements Serializable {

    private long average;
    private String name;
    private String manual;
    private String averageLabel;
    private String automated;

    public static ActivityLabels fromJson(JSONObject jsonObject) {
        ActivityLabels activityLabels = new ActivityLabels();
        // average and averageLabel both come from the "average" key, one read as a number (0 if
        // not numeric) and one as text; missing string keys become empty strings.
        activityLabels.average = jsonObject.optLong("average");
        activityLabels.name = jsonObject.optString("name");
        activityLabels.manual = jsonObject.optString("manual");
        activityLabels.automated = jsonObject.optString("automated");
        activityLabels.averageLabel = jsonObject.optString("average");
        return activityLabels;
    }

    public String getAutomated() {
        return automated;
    }

    public String getManual() {
        return manual;
    }

    public String getName() {
        return name;
    }
}
