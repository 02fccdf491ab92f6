/*
 * Parses a profile's stats object: the employee count from the "employees" key, an assessment
 * flag, assessment completion stats, a training score summary and a documents list. Each nested
 * part is delegated to its own fromJson. Null or malformed input returns null for the whole stats
 * object.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileStats implements Serializable {
    private CompletionStats assessment;
    private int employeeCount;
    private ScoreSummary training;
    private boolean showAssessments;
    /**
     * Starts empty, so it is non-null when "documents" is absent.
     */
    private List<EmptyRecord> documents = new ArrayList<>();

    public static ProfileStats fromJson(String json) {
        if (json == null)
            return null;
        ProfileStats stats = new ProfileStats();
        try {
            JSONObject object = new JSONObject(json);
            // A missing count defaults to 0, and a missing flag defaults to false.
            stats.setEmployeeCount(object.optInt("employees"));
            stats.setShowAssessments(object.optBoolean("showAssessments"));
            // has() can hold while optJSONObject or optJSONArray returns null for a value of the
            // wrong kind; toString then throws, and the catch returns null for the whole stats
            // object.
            if (object.has("assessment"))
                stats.setAssessment(CompletionStats.fromJson(object.optJSONObject("assessment").toString()));
            if (object.has("training"))
                stats.setTraining(ScoreSummary.fromJson(object.optJSONObject("training").toString()));
            if (object.has("documents"))
                stats.setDocuments(EmptyRecord.listFromJson(object.optJSONArray("documents").toString()));
        } catch (Exception e) {
            return null;
        }
        return stats;
    }

    public CompletionStats getAssessment() {
        return assessment;
    }
    public int getEmployeeCount() {
        return employeeCount;
    }
    public ScoreSummary getTraining() {
        return training;
    }


    public void setAssessment(CompletionStats assessment) {
        this.assessment = assessment;
    }
    public void setDocuments(List<EmptyRecord> documents) {
        this.documents = documents;
    }
    public void setEmployeeCount(int employeeCount) {
        this.employeeCount = employeeCount;
    }
    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }
    public void setTraining(ScoreSummary training) {
        this.training = training;
    }
}
