/*
 * Parses the server's exam result JSON into a plain holder of course and exam progress, retake and
 * certification flags, reload flags, score and the course steps the result unlocks. fromJson fills
 * it from one response string; callers then read the values through accessors, several of which
 * come in pairs that return the same field under two names.
 */
package core.schoox.exams;

import core.schoox.course_card.CodeLabel;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamDetails implements Serializable {

    private long bestAttemptDate;
    private int courseId;
    private int courseProgress;
    private String courseTotalTime;
    private int examId;
    private String examProgress;
    /**
     * Null when the JSON has no unlockSteps array, so callers must handle a missing list as well
     * as an empty one.
     */
    private List<CodeLabel> unlockSteps;
    private boolean hasCertifications;
    private boolean retake;
    private boolean reloadCourseSteps;
    private boolean reloadCourseCard;
    private int completedProgress;
    private int score;

    public ExamDetails() {}

    public void setRetake(boolean retake) { this.retake = retake; }

    public void setUnlockSteps(List<CodeLabel> unlockSteps) { this.unlockSteps = unlockSteps; }

    public long getBestAttemptDate() {
        return bestAttemptDate;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public String getCourseTotalTime() {
        return courseTotalTime;
    }

    public int getExamId() { return examId; }

    public String getExamProgress() {
        return examProgress;
    }

    public List<CodeLabel> getUnlockSteps() {
        return unlockSteps;
    }

    public boolean hasCertifications() {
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

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setExamProgress(String examProgress) {
        this.examProgress = examProgress;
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

    /**
     * Returns null for null input and for any parse failure, never a half-filled object: a missing
     * required key, a value of the wrong type or a step without stepId or type throws, is logged
     * and discards the whole result.
     */
    public static ExamDetails fromJson(String json) {
        if (json == null)
            return null;

        ExamDetails ed = new ExamDetails();

        try {
            JSONObject obj = new JSONObject(json);
            // Read as a double then truncated, so a value sent as 12.0 or 12.7 becomes 12.
            ed.setCourseId((int)obj.getDouble("courseId"));
            ed.setCourseProgress((int)obj.getDouble("courseProgress"));
            ed.setExamId(obj.getInt("examId"));
            ed.setExamProgress(obj.getString("examProgress"));
            ed.setRetake(obj.getBoolean("retake"));
            ed.setHasCertifications(obj.getBoolean("hasCertifications"));
            ed.setCourseTotalTime(obj.getString("courseTotalTime"));

            //OPTIONAL
            ed.setReloadCourseSteps(obj.optBoolean("reloadCourseSteps", false));
            ed.setReloadCourseCard(obj.optBoolean("reloadCourseCard", false));
            // Keys from here on may be absent: booleans default to false and numbers to 0, so a
            // missing bestAttemptDate reads as 0.
            ed.setBestAttemptDate(obj.optLong("bestAttemptDate", 0));
            // No setters exist for these two, so they are assigned directly.
            ed.completedProgress = obj.optInt("completedProgress", 0);
            ed.score = obj.optInt("score", 0);
            JSONArray us = obj.optJSONArray("unlockSteps");
            if (us != null) {
                List<CodeLabel> unlockSteps = new ArrayList<>();
                for (int i = 0; i < us.length(); i++) {
                    JSONObject jsonObject = us.getJSONObject(i);
                    // Each step becomes a CodeLabel from its integer stepId and string type, kept
                    // in array order.
                    CodeLabel codeLabel = new CodeLabel(jsonObject.getInt("stepId"), jsonObject.getString("type"));
                    unlockSteps.add(codeLabel);
                }
                ed.setUnlockSteps(unlockSteps);
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return ed;
    }

    /** The exam's status, "pass" or "fail" or another value while pending, as examProgress holds it. */
    public String getStatus() {
        // Same value as getExamProgress.
        return examProgress;
    }

    public int getScore() {
        return score;
    }

    public int getCompletedProgress() {
        return completedProgress;
    }

    public List<CodeLabel> getUnlockedSteps() {
        // Returns the same list as getUnlockSteps, including null when none was parsed.
        return unlockSteps;
    }

    /** Whether the course card must be loaded again, which the retake flag asks for. */
    public boolean getReloadFlag() {
        // Returns the retake flag, the same value as isRetake; the reload flags are read by
        // isCourseReloadNeeded and isRefreshNeeded.
        return retake;
    }

    public boolean isCourseReloadNeeded() {
        // Same value as isReloadCourseCard.
        return reloadCourseCard;
    }

    public boolean isRefreshNeeded() {
        // Same value as isReloadCourseSteps.
        return reloadCourseSteps;
    }
}
