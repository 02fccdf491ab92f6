package core.schoox.skillsManualAssessment;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One skill (metric) of a job or of a job assessment: its id and name, its score, its weight in
 * the job and whether level descriptions exist for it.
 */
public class SkillScore implements Serializable {

    private int skillId;
    private String name;
    private double value;
    private double weight;
    private boolean levelInfo;

    /** Returns null for a null object; missing keys give 0, "" and false. */
    public static SkillScore fromJson(JSONObject json) {
        if (json == null)
            return null;
        SkillScore score = new SkillScore();
        score.skillId = json.optInt("skillId", json.optInt("id", 0));
        score.name = json.optString("name", "");
        String value = json.optString("value", "0");
        try {
            score.value = Double.parseDouble(value.isEmpty() || value.equals("null") ? "0" : value);
        } catch (NumberFormatException e) {
            score.value = 0;
        }
        score.weight = json.optDouble("weight", 0);
        score.levelInfo = json.optBoolean("levelInfo", false);
        return score;
    }

    public int getSkillId() {
        return skillId;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public double getWeight() {
        return weight;
    }

    public boolean hasLevelInfo() {
        return levelInfo;
    }
}
