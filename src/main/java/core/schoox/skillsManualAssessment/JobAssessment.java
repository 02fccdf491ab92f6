/*
 * Builds a job's assessment record from JSON: its id, name, value, skill list and past
 * assessments. The request id and titled items come from the caller, not from the JSON. Each past
 * assessment is parsed with Assessment.fromJson and each skill with SkillScore.fromJson. The
 * getters return the stored lists themselves, so changes made through them change this object.
 */
package core.schoox.skillsManualAssessment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobAssessment implements Serializable {
    private int jobId;
    private String name;
    private int value;
    private int requestId;
    private boolean newAssessment;
    private List<SkillScore> skills = new ArrayList<>();
    private List<Assessment> assessments = new ArrayList<>();

    /**
     * Kept as the caller's list reference rather than a copy, so both sides share it.
     */
    private ArrayList<TitledItem> titledItems;

    public static JobAssessment fromJson(JSONObject json, int requestId, ArrayList<TitledItem> titledItems) {
        JobAssessment item = new JobAssessment();
        item.jobId = json.optInt("jobId", 0);
        item.name = json.optString("name", "");
        item.value = json.optInt("value", 0);
        // The same requestId is also passed on to every parsed Assessment.
        item.requestId = requestId;
        item.titledItems = titledItems;


        JSONArray skills = json.optJSONArray("skills");
        if (skills != null) {
            for (int i = 0; i < skills.length(); i++) {
                item.skills.add(SkillScore.fromJson(skills.optJSONObject(i)));
            }
        }

        // Past assessments are read from the key "assesments"; without that array the list stays
        // empty.
        JSONArray assessments = json.optJSONArray("assesments");
        if (assessments != null) {
            for (int i = 0; i < assessments.length(); i++) {
                item.assessments.add(Assessment.fromJson(assessments.optJSONObject(i), requestId));
            }
        }

        // A missing "newAssessment" key gives false.
        item.newAssessment = json.optBoolean("newAssessment", false);
        return item;
    }

    public List<Assessment> getAssessments() {
        return assessments;
    }

    public ArrayList<TitledItem> getTitledItems() {
        return titledItems;
    }

    public int getJobId() {
        return jobId;
    }

    public String getName() {
        return name;
    }

    public int getRequestId() {
        return requestId;
    }

    public List<SkillScore> getSkills() {
        return skills;
    }

    public boolean isNewAssessment() {
        return newAssessment;
    }


}
