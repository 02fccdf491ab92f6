/*
 * Holds an exam's permission flags, pass and full scores, pass/fail wording and score label, all
 * built from a JSON object by fromJson. fromJson reads keys in a fixed order and stops at the
 * first required key that is missing. It logs the error and returns the partly filled object, so
 * the remaining fields keep their defaults of false or null. Being Serializable, the object can be
 * placed in intent extras, as AttemptsAdapter does when starting the edit screen.
 */
package core.schoox.exams;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

//------------------------------------------------------------------------------
// Holds all the settings for the current exam.
//------------------------------------------------------------------------------
public class ExamSettings implements Serializable {

    private boolean scormExam;
    private boolean canEditScore;
    private boolean showSettings;
    private boolean canAdd;
    private boolean canDelete;
    private String passScore;
    private String fullScore;
    private String passedWording;
    private String failedWording;
    private String scoreTypeLabel;

    public static ExamSettings fromJson(JSONObject obj) {

        ExamSettings s = new ExamSettings();

        // getBoolean, getJSONObject and getString throw on a missing or mistyped key, so the five
        // flags and both wordings are required. For example, a missing canDelete leaves canDelete,
        // canAdd, both scores, both wordings and the label unset.
        try {

            s.setScormExam(obj.getBoolean("isScormExam"));

            s.setCanEditScore(obj.getBoolean("canEditScore"));

            s.setShowSettings(obj.getBoolean("showSettings"));

            s.setCanDelete(obj.getBoolean("canDelete"));

            s.setCanAdd(obj.getBoolean("canAdd"));

            // optString does not throw, so a missing score key does not stop parsing.
            s.setPassScore(obj.optString("pass_score"));

            s.setFullScore(obj.optString("full_score"));

            // The pass and fail words sit in a nested examsWordings object, which must be present
            // or parsing stops here.
            JSONObject pfWording = obj.getJSONObject("examsWordings");
            s.setPassedWording(pfWording.getString("passed"));
            s.setFailedWording(pfWording.getString("failed"));

            s.setScoreTypeLabel(obj.optString("scoreTypeLabel"));

        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return s;
    }

    public String getFullScore() {
        return fullScore;
    }

    public String getPassScore() {
        return passScore;
    }

    public String getScoreTypeLabel() {
        return scoreTypeLabel;
    }

    public String getFailedWording() {
        return failedWording;
    }

    public String getPassedWording() {
        return passedWording;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanEditScore() {
        return canEditScore;
    }

    public boolean isScormExam() {
        return scormExam;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanEditScore(boolean canEditScore) {
        this.canEditScore = canEditScore;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public void setPassScore(String passScore) {
        this.passScore = passScore;
    }

    public void setScoreTypeLabel(String scoreTypeLabel) {
        this.scoreTypeLabel = scoreTypeLabel;
    }

    public void setScormExam(boolean scormExam) {
        this.scormExam = scormExam;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    public void setFailedWording(String failedWording) {
        this.failedWording = failedWording;
    }

    public void setPassedWording(String passedWording) {
        this.passedWording = passedWording;
    }
}
