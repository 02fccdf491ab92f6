/*
 * Parses one skill row of a path preview from JSON and exposes its text fields through getters; it
 * is Serializable so it can travel inside PreviewPath.
 */
package core.schoox.career_path.preview_path;

import java.io.Serializable;

import org.json.JSONObject;

public class PreviewSkill implements Serializable {
    private long averageScore;
    private String name;
    private String manual;
    private String automated;
    private String average;


    public static PreviewSkill fromJson(JSONObject jsonObject) {
        PreviewSkill skill = new PreviewSkill();

        // The "average" key is read twice: here as a long, which org.json yields as 0 when the
        // value is missing or not numeric, and below as its text form.
        skill.averageScore = jsonObject.optLong("average");
        skill.name = jsonObject.optString("name");
        skill.manual = jsonObject.optString("manual");
        skill.automated = jsonObject.optString("automated");
        skill.average = jsonObject.optString("average");

        return skill;
    }

    public String getAutomated() {
        return automated;
    }

    public String getAverage() {
        return average;
    }

    public String getManual() {
        return manual;
    }

    public String getName() {
        return name;
    }


}
