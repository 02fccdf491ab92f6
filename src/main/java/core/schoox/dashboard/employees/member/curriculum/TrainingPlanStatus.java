/*
 * Serializable status and permission flags for a training plan. It is filled either by the
 * three-argument constructor, which CurriculumItem.fromJson uses, or completely by fromJson from a
 * JSON object. fromJson copies only the keys present, so absent booleans stay false and absent
 * strings stay null. It also reads a nested "comment" object for its text and edit flag. A null or
 * malformed input returns null.
 */
package core.schoox.dashboard.employees.member.curriculum;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPlanStatus implements Serializable {

    private String tpId;
    private String status;
    private String progress;
    private boolean completeByAdmin;
    private String completedDate;
    private long completedTimestamp;
    private boolean completed;
    private String commentText;
    private boolean canEditComment;
    private boolean isSelf;
    private boolean archived;
    private boolean canForceUnassign;
    private boolean canChangeDue;
    private String obligeRetakeDueDate;
    private long obligeRetakeTimestamp;
    private boolean canExcludeFromRules;
    private boolean canCompleteTp;
    private boolean canRetake;
    /**
     * Written by setDue and read by isDue, matching the JSON key "isDue".
     */
    private boolean isDue;
    /**
     * Starting point for fromJson; every field keeps its default until a key sets it.
     */
    public TrainingPlanStatus() {

    }

    /**
     * Sets only these three values; status, comment and every permission flag keep their defaults.
     */
    public TrainingPlanStatus(boolean completeByAdmin, String tpId, String progress) {
        this.completeByAdmin = completeByAdmin;
        this.tpId = tpId;
        this.progress = progress;
    }

    public static TrainingPlanStatus fromJson(String jsonData) {
        TrainingPlanStatus trainingPlanStatus = new TrainingPlanStatus();
        JSONObject root;

        if(jsonData == null)
            return null;

        try {
            root = new JSONObject(jsonData);

            if(root.has("tpId") && (root.optString("tpId") != null)) {
                trainingPlanStatus.setTpId(root.optString("tpId"));
            }

            if(root.has("complete_by_admin")) {
                trainingPlanStatus.setCompleteByAdmin(root.optBoolean("complete_by_admin"));
            }
            if(root.has("progress") && (root.optString("progress") != null)) {
                trainingPlanStatus.setProgress(root.optString("progress"));
            }
            if(root.has("completed_date") && (root.optString("completed_date") != null)) {
                trainingPlanStatus.setCompletedDate(root.optString("completed_date"));
            }
            // 0 when completed_date_timestamp is missing or not numeric.
            trainingPlanStatus.setCompletedTimestamp(root.optLong("completed_date_timestamp", 0));
            if(root.has("tpStatus") && (root.optString("tpStatus") != null)) {
                trainingPlanStatus.setStatus(root.optString("tpStatus"));
            }
            // optBoolean accepts a boolean or the strings "true"/"false"; anything else gives
            // false.
            if(root.has("isCompleted") && (root.optString("isCompleted") != null)) {
                trainingPlanStatus.setCompleted(root.optBoolean("isCompleted"));
            }
            if(root.has("comment") && (root.optString("comment") != null)) {
                // The value is re-serialized and parsed as an object. A comment that is not an
                // object, including JSON null, throws JSONException and makes fromJson return null
                // for the whole status.
                JSONObject comment = new JSONObject(root.get("comment").toString());
                if(comment.has("text") && (comment.optString("text") != null)) {
                    trainingPlanStatus.setCommentText(comment.optString("text"));
                }
                if(comment.has("canEdit")) {
                    // A missing or non-boolean canEdit leaves editing off.
                    trainingPlanStatus.setCanEditComment(comment.optBoolean("canEdit", false));
                }
            }
            if(root.has("isSelf")) {
                trainingPlanStatus.setSelf(root.optBoolean("isSelf"));
            }
            if(root.has("isArchived")) {
                trainingPlanStatus.setArchived(root.optBoolean("isArchived"));
            }
            if(root.has("can_force_unassign")) {
                trainingPlanStatus.setCanForceUnassign(root.optBoolean("can_force_unassign"));
            }
            if(root.has("canChangeDue")) {
                trainingPlanStatus.setCanChangeDue(root.optBoolean("canChangeDue"));
            }
            if(root.has("isDue")) {
                trainingPlanStatus.setDue(root.optBoolean("isDue"));
            }
            if(root.has("oblige_to_retake_dueDate") && (root.optString("oblige_to_retake_dueDate") != null)) {
                trainingPlanStatus.setObligeRetakeDueDate(root.optString("oblige_to_retake_dueDate"));
            }
            if(root.has("oblige_to_retake_dueDate_timestamp") && (root.optString("oblige_to_retake_dueDate_timestamp") != null)) {
                // optLong gives 0 for a non-numeric timestamp.
                trainingPlanStatus.setObligeRetakeTimestamp(root.optLong("oblige_to_retake_dueDate_timestamp"));
            }
            if(root.has("can_exclude_from_rules") && (root.optString("can_exclude_from_rules") != null)) {
                trainingPlanStatus.setCanExcludeFromRules(root.optBoolean("can_exclude_from_rules"));
            }
            if(root.has("can_complete_tp") && (root.optString("can_complete_tp") != null)) {
                trainingPlanStatus.setCanCompleteTp(root.optBoolean("can_complete_tp"));
            }
            if(root.has("can_retake") && (root.optString("can_retake") != null)) {
                trainingPlanStatus.setCanRetake(root.optBoolean("can_retake"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException discards every field parsed so far.
            return null;
        }
        return trainingPlanStatus;
    }

    public void setCanCompleteTp(boolean canCompleteTp) {
        this.canCompleteTp = canCompleteTp;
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

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public void setCompletedTimestamp(long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setDue(boolean due) {
        isDue = due;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setObligeRetakeDueDate(String obligeRetakeDate) {
        this.obligeRetakeDueDate = obligeRetakeDate;
    }

    public void setObligeRetakeTimestamp(long obligeRetakeTimestamp) {
        this.obligeRetakeTimestamp = obligeRetakeTimestamp;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTpId(String tpId) {
        this.tpId = tpId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public long getCompletedTimestamp() {
        return completedTimestamp;
    }

    public String getCommentText() {
        return commentText;
    }

    /**
     * Raw string as received; it is never parsed as a date here.
     */
    public String getObligeRetakeDueDate() {
        return obligeRetakeDueDate;
    }

    public long getObligeRetakeTimestamp() {
        return obligeRetakeTimestamp;
    }

    /**
     * String form, copied either from the JSON "progress" key or from CurriculumItem's progress.
     */
    public String getProgress() {
        return progress;
    }

    /**
     * Either the "tpId" key or, when built by CurriculumItem.fromJson, that item's id.
     */
    public String getTpId() {
        return tpId;
    }

    /**
     * Taken from the "tpStatus" key; null when the object came from the three-argument
     * constructor.
     */
    public String getStatus() {
        return status;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Set only by fromJson from "canChangeDue"; false for objects built by the three-argument
     * constructor.
     */
    public boolean canChangeDue() {
        return canChangeDue;
    }

    public boolean canCompleteTp() {
        return canCompleteTp;
    }

    public boolean canEditComment() {
        return canEditComment;
    }

    public boolean canExcludeFromRules() {
        return canExcludeFromRules;
    }

    public boolean canForceUnassign() {
        return canForceUnassign;
    }

    public boolean canRetake() {
        return canRetake;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    /**
     * Reflects "isCompleted"; always false for objects built by the three-argument constructor.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Set from "isDue" in fromJson; false otherwise.
     */
    public boolean isDue() {
        return isDue;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * Written by fromJson when the "canChangeDue" key is present.
     */
    public void setCanChangeDue(boolean canChangeDue) {
        this.canChangeDue = canChangeDue;
    }
}
