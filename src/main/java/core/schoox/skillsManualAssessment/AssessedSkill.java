package core.schoox.skillsManualAssessment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A skill (metric) of a member with the assessments made of it: its score, whether a new
 * assessment (by a manager, or by the member) can be made, and the rating scale it is rated on.
 */
public class AssessedSkill implements Serializable {

    private int skillId;
    private String name;
    private String score;
    private double value;
    private double weight;
    private boolean levelInfo;
    private boolean newAssessment;
    private boolean newSelf;
    private int ratingType;
    private ArrayList<TitledItem> levels;
    private List<Assessment> assessments = new ArrayList<>();

    /**
     * Reads one skill; the rating type and the levels of the academy's scale are given by the
     * caller. The assessments sit under "assesments", spelled as the server sends it.
     */
    public static AssessedSkill fromJson(JSONObject json, int ratingType, ArrayList<TitledItem> levels) {
        AssessedSkill skill = new AssessedSkill();
        skill.skillId = json.optInt("skillId", json.optInt("id", 0));
        skill.name = json.optString("name", "");
        skill.score = json.optString("score", "");
        if (skill.score.equals("null"))
            skill.score = "";
        String value = json.optString("value", "0");
        try {
            skill.value = Double.parseDouble(value.isEmpty() || value.equals("null") ? "0" : value);
        } catch (NumberFormatException e) {
            skill.value = 0;
        }
        skill.weight = json.optDouble("weight", 0);
        skill.levelInfo = json.optBoolean("levelInfo", false);
        skill.newAssessment = json.optBoolean("newAssessment", false);
        skill.newSelf = json.optBoolean("newSelf", false);
        skill.ratingType = ratingType;
        skill.levels = levels;
        JSONArray assessments = json.optJSONArray("assesments");
        if (assessments != null) {
            for (int i = 0; i < assessments.length(); i++) {
                JSONObject assessment = assessments.optJSONObject(i);
                if (assessment != null)
                    skill.assessments.add(Assessment.fromJson(assessment, 0));
            }
        }
        return skill;
    }

    /** The assessment made by the given reviewer (its assessment id); null when there is none. */
    public Assessment findAssessment(int assessmentId) {
        for (Assessment assessment : assessments) {
            if (assessment.getAssessmentId() == assessmentId)
                return assessment;
        }
        return null;
    }

    public int getSkillId() {
        return skillId;
    }

    public String getName() {
        return name;
    }

    /** The score as the server words it, shown under the skill's name. */
    public String getScore() {
        return score;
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

    public boolean isNewAssessment() {
        return newAssessment;
    }

    public boolean isNewSelf() {
        return newSelf;
    }

    public int getRatingType() {
        return ratingType;
    }

    public ArrayList<TitledItem> getLevels() {
        return levels;
    }

    public List<Assessment> getAssessments() {
        return assessments;
    }
}
