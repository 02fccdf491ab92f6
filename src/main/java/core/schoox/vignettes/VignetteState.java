/*
 * Parses the server's reply to a vignette state action into flat fields: course and vignette ids,
 * progress, status, retake and certificate flags, reload hints, best attempt time, completed
 * progress, score and a list of steps to unlock. Only the JSON constructor fills it, mostly
 * through the public setters, which callers can also use to change values afterwards.
 */
package core.schoox.vignettes;

import core.schoox.course_card.CodeLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response model for vignette state related actions.
 */
public class VignetteState extends ApiModel {
    private int courseId;
    private int vignetteId;
    private int courseProgress;
    private boolean retake;
    private boolean hasCertifications;
    private String courseTotalTime;
    private List<CodeLabel> unlockSteps;
    private boolean reloadCourseSteps;
    private boolean reloadCourseCard;
    private long bestAttemptDate;
    private int completedProgress;
    private int score;

    private String status;

    public VignetteState(JSONObject jsonObject) {
        // courseId and courseProgress are read as doubles and cast, so a fraction is truncated
        // (42.9 becomes 42). An absent key, which optDouble returns as NaN, becomes 0 after the
        // cast.
        setCourseId((int) jsonObject.optDouble("courseId"));
        setCourseProgress((int) jsonObject.optDouble("courseProgress"));
        // The optInt, optString and optBoolean calls here that have no explicit default give 0, an
        // empty string or false when the key is missing.
        setVignetteId(jsonObject.optInt("vignetteId"));
        // The status is read from the vignetteStatus key, not from a key named status.
        setStatus(jsonObject.optString("vignetteStatus"));
        setRetake(jsonObject.optBoolean("retake"));
        setHasCertifications(jsonObject.optBoolean("hasCertifications"));
        setCourseTotalTime(jsonObject.optString("courseTotalTime"));
        setReloadCourseSteps(jsonObject.optBoolean("reloadCourseSteps", false));
        setReloadCourseCard(jsonObject.optBoolean("reloadCourseCard", false));
        // bestAttemptDate is kept as the raw long from the response, and is 0 when absent.
        setBestAttemptDate(jsonObject.optLong("bestAttemptDate", 0));
        // The completed share of the course and the attempt's score are 0 when the response
        // omits them.
        completedProgress = jsonObject.optInt("completedProgress", 0);
        score = jsonObject.optInt("score", 0);

        // unlockSteps stays null when the array is absent, so callers of getUnlockSteps must
        // handle null. An empty array gives an empty list.
        JSONArray jsonArray = jsonObject.optJSONArray("unlockSteps");
        if (jsonArray != null) {
            List<CodeLabel> newSteps = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                // Each step becomes a CodeLabel built from its stepId number and its type string,
                // in array order.
                newSteps.add(new CodeLabel(jsonObj.optInt("stepId"), jsonObj.optString("type")));
            }
            setUnlockSteps(newSteps);
        }
    }

    public long getBestAttemptDate() {
        return bestAttemptDate;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    /**
     * Returns the stored list itself, not a copy. It is null when the response had no unlockSteps.
     */
    public List<CodeLabel> getUnlockSteps() {
        return unlockSteps;
    }

    public int getVignetteId() {
        return vignetteId;
    }

    public String getStatus() {
        return status;
    }

    public boolean getHasCertifications() {
        return hasCertifications;
    }

    public boolean isRetake() {
        return retake;
    }

    public boolean isReloadCourseCard() {
        return reloadCourseCard;
    }

    public boolean isReloadCourseSteps() {
        return reloadCourseSteps;
    }

    public void setBestAttemptDate(long bestAttemptDate) {
        this.bestAttemptDate = bestAttemptDate;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    public void setHasCertifications(boolean hasCertifications) {
        this.hasCertifications = hasCertifications;
    }

    public void setReloadCourseCard(boolean reloadCourseCard) {
        this.reloadCourseCard = reloadCourseCard;
    }

    public void setReloadCourseSteps(boolean reloadCourseSteps) {
        this.reloadCourseSteps = reloadCourseSteps;
    }

    public void setRetake(boolean retake) {
        this.retake = retake;
    }

    public void setUnlockSteps(List<CodeLabel> unlockSteps) {
        this.unlockSteps = unlockSteps;
    }

    public void setVignetteId(int vignetteId) {
        this.vignetteId = vignetteId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCompletedProgress() {
        return completedProgress;
    }

    public int getScore() {
        return score;
    }
}
