/*
 * Holds the per-course settings and permission flags for one member's course, read from a single
 * JSON object by parse. parse copies each key only when it is present, so absent booleans stay
 * false, strings stay null and the two timestamps default to 0. The key completed and the key
 * isCompleted land in different fields through the two setCompleted overloads: the text goes to
 * completedText and the boolean to completed. A nested comment object supplies commentText and
 * canEditComment.
 */
package core.schoox.dashboard.employees.member.course;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSettings implements Serializable {
    private boolean due;
    private boolean completeByAdmin;
    /**
     * Boolean read from isCompleted through setCompleted(boolean).
     */
    private boolean completed;
    private boolean self;
    private boolean canEditComment;
    private boolean canForceUnassign;
    private boolean canExcludeFromRules;
    private boolean archived;
    private boolean showVignette;
    private boolean canRetake;
    private boolean canCompleteCourse;
    private boolean canChangeDue;
    private boolean canUnlock;
    private String obligeToRetakeDueDate;
    private long obligeToRetakeDueDateTimestamp;
    /**
     * Text read from the key completed through setCompleted(String); getCompletedText returns it.
     */
    private String completedText;
    private String completedDate;
    private long dateCompletedTimestamp;
    private String courseCode;
    private String completedTime;
    private String completedBy;
    private String totalTime;
    private String commentText;
    /**
     * Kept as text here, unlike the int progress that parse stores on a course item.
     */
    private String progress;
    private String externalId;
    private String vignetteScore;

    /**
     * Null text returns null. Text that is not a JSON object is logged and returns null, and so
     * does a comment value that cannot be parsed as an object. Every key is optional; a missing
     * one just leaves its field at the default.
     */
    public static CourseSettings parse(String jsonStr) {
        CourseSettings courseSettings = new CourseSettings();

        if (jsonStr == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("course_code") && jsonObject.optString("course_code") != null) {
                courseSettings.setCourseCode(jsonObject.optString("course_code"));
            }

            if (jsonObject.has("complete_by_admin")) {
                courseSettings.setCompleteByAdmin(jsonObject.optBoolean("complete_by_admin"));
            }

            if (jsonObject.has("progress") && jsonObject.optString("progress") != null) {
                courseSettings.setProgress(jsonObject.optString("progress"));
            }

            if (jsonObject.has("completed") && jsonObject.optString("completed") != null) {
                // The String overload is chosen here, so only completedText is written and the
                // boolean completed is left alone.
                courseSettings.setCompleted(jsonObject.optString("completed"));
            }

            if (jsonObject.has("completed_date") && jsonObject.optString("completed_date") != null) {
                courseSettings.setCompletedDate(jsonObject.optString("completed_date"));
            }

            // Always called, with 0 when date_completed_timestamp is missing.
            courseSettings.setDateCompletedTimestamp(jsonObject.optLong("date_completed_timestamp", 0));

            if (jsonObject.has("external_id") && jsonObject.optString("external_id") != null)
                courseSettings.setExternalId(jsonObject.optString("external_id"));

            if (jsonObject.has("total_time") && jsonObject.optString("total_time") != null)
                courseSettings.setTotalTime(jsonObject.optString("total_time"));

            if (jsonObject.has("isCompleted") && jsonObject.optString("isCompleted") != null) {
                // The boolean overload takes isCompleted, separately from the completed text read
                // above.
                courseSettings.setCompleted(jsonObject.optBoolean("isCompleted"));
            }

            if (jsonObject.has("can_retake")) {
                courseSettings.setCanRetake(jsonObject.optBoolean("can_retake"));
            }

            if (jsonObject.has("completed_time") && jsonObject.optString("completed_time") != null) {
                courseSettings.setCompletedTime(jsonObject.optString("completed_time"));
            }

            if (jsonObject.has("can_complete_course") && jsonObject.optString("can_complete_course") != null) {
                courseSettings.setCanCompleteCourse(jsonObject.optBoolean("can_complete_course"));
            }

            if (jsonObject.has("can_force_unassign") && jsonObject.optString("can_force_unassign") != null) {
                courseSettings.setCanForceUnassign(jsonObject.optBoolean("can_force_unassign"));
            }

            if (jsonObject.has("can_exclude_from_rules") && jsonObject.optString("can_exclude_from_rules") != null) {
                courseSettings.setCanExcludeFromRules(jsonObject.optBoolean("can_exclude_from_rules"));
            }

            if (jsonObject.has("can_unlock")) {
                courseSettings.setCanUnlock(jsonObject.optBoolean("can_unlock"));
            }

            if (jsonObject.has("showVignette")) {
                courseSettings.setShowVignette(jsonObject.optBoolean("showVignette"));

            }

            if (jsonObject.has("vignette_score") && jsonObject.optString("vignette_score") != null) {
                courseSettings.setVignetteScore(jsonObject.optString("vignette_score"));
            }

            if (jsonObject.has("comment") && jsonObject.optString("comment") != null) {
                // The comment value is turned into text and parsed again as its own object. A
                // comment that is a plain string, a JSON null or any non-object makes this
                // constructor throw, so the whole parse returns null.
                JSONObject commentObjects = new JSONObject(jsonObject.get("comment").toString());

                if (commentObjects.has("text") && commentObjects.optString("text") != null) {
                    courseSettings.setCommentText(commentObjects.optString("text"));
                }

                if (commentObjects.has("canEdit"))
                    courseSettings.setCanEditComment(commentObjects.optBoolean("canEdit", false));
            }

            if (jsonObject.has("isSelf"))
                courseSettings.setSelf(jsonObject.optBoolean("isSelf"));

            if (jsonObject.has("isArchived"))
                courseSettings.setArchived(jsonObject.optBoolean("isArchived"));

            if (jsonObject.has("oblige_to_retake_dueDate") && jsonObject.optString("oblige_to_retake_dueDate") != null)
                courseSettings.setObligeToRetakeDueDate(jsonObject.optString("oblige_to_retake_dueDate"));

            // Always written, with 0 when the key is missing.
            courseSettings.setObligeToRetakeDueDateTimestamp(jsonObject.optLong("oblige_to_retake_dueDate_timestamp", 0));

            if (jsonObject.has("canChangeDue"))
                courseSettings.setCanChangeDue(jsonObject.optBoolean("canChangeDue"));

            if (jsonObject.has("isDue"))
                courseSettings.setDue(jsonObject.optBoolean("isDue"));

            // Only has() guards this key, so a present completed_by is stored as whatever text
            // optString returns for it.
            if (jsonObject.has("completed_by"))
                courseSettings.setCompletedBy(jsonObject.optString("completed_by"));
        } catch (JSONException ex) {
            SchooxUtils.logError(ex);
            return null;
        }

        return courseSettings;
    }

    public boolean isCanUnlock() {
        return canUnlock;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isDue() {
        return due;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isShowVignette() {
        return showVignette;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCanChangeDue(boolean canChangeDue) {
        this.canChangeDue = canChangeDue;
    }

    public void setCanCompleteCourse(boolean canCompleteCourse) {
        this.canCompleteCourse = canCompleteCourse;
    }

    public void setCanEditComment(boolean canEditComment) {
        this.canEditComment = canEditComment;
    }

    public void setCanExcludeFromRules(boolean canExcludeFromRules) {
        this.canExcludeFromRules = canExcludeFromRules;
    }

    public void setCanForceUnassign(boolean canForceUnassign) {
        this.canForceUnassign = canForceUnassign;
    }

    public void setCanRetake(boolean canRetake) {
        this.canRetake = canRetake;
    }

    public void setCanUnlock(boolean canUnlock) {
        this.canUnlock = canUnlock;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    /**
     * The String overload writes completedText, and the boolean overload below writes completed.
     * Java picks the overload from the argument type, so each call in parse decides which field
     * changes.
     */
    public void setCompleted(String completed) {
        this.completedText = completed;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public void setDateCompletedTimestamp(long dateCompletedTimestamp) {
        this.dateCompletedTimestamp = dateCompletedTimestamp;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Receives isCompleted from parse, while the String overload keeps the completed text.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * Returns the text that was stored through setCompleted(String), not the completed flag.
     */
    public String getCompletedText() {
        return completedText;
    }

    public void setObligeToRetakeDueDate(String obligeToRetakeDueDate) {
        this.obligeToRetakeDueDate = obligeToRetakeDueDate;
    }

    public String getCompletedBy() {
        return completedBy;
    }

    public void setObligeToRetakeDueDateTimestamp(long obligeToRetakeDueDateTimestamp) {
        this.obligeToRetakeDueDateTimestamp = obligeToRetakeDueDateTimestamp;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    /**
     * 0 when the response carried no date_completed_timestamp.
     */
    public long getDateCompletedTimestamp() {
        return dateCompletedTimestamp;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setShowVignette(boolean showVignette) {
        this.showVignette = showVignette;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setVignetteScore(String vignetteScore) {
        this.vignetteScore = vignetteScore;
    }

    public String getObligeToRetakeDueDate() {
        return obligeToRetakeDueDate;
    }

    /**
     * 0 when oblige_to_retake_dueDate_timestamp was missing from the response.
     */
    public long getObligeToRetakeDueDateTimestamp() {
        return obligeToRetakeDueDateTimestamp;
    }

    public String getProgress() {
        return progress;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getVignetteScore() {
        return vignetteScore;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCanChangeDue() {
        return canChangeDue;
    }

    public boolean isCanCompleteCourse() {
        return canCompleteCourse;
    }

    public boolean isCanEditComment() {
        return canEditComment;
    }

    public boolean isCanExcludeFromRules() {
        return canExcludeFromRules;
    }

    public boolean isCanForceUnassign() {
        return canForceUnassign;
    }

    public boolean isCanRetake() {
        return canRetake;
    }
}
