package core.schoox.dashboard.employees.member;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Reply to saving a member's marking settings: the status (0 for success), the marking rights
 * the member now has and the section's new completed count and progress. Serializable so it can
 * travel in the settings broadcast.
 */
public class MemberMarkStatus implements Serializable {

    private int status;
    private String message;
    private boolean canMark;
    private boolean canMarkRequired;
    private int completed;
    private int progress;

    /** Returns null for a null reply or one that is not a JSON object. */
    public static MemberMarkStatus fromJson(String json) {
        if (json == null)
            return null;
        try {
            JSONObject root = new JSONObject(json);
            MemberMarkStatus result = new MemberMarkStatus();
            result.setStatus(root.optInt("status"));
            if (root.has("message"))
                result.setMessage(root.optString("message"));
            JSONObject marks = root.optJSONObject("marks");
            if (marks == null)
                marks = root;
            result.setCanMark(marks.optBoolean("canMark"));
            result.setCanMarkRequired(marks.optBoolean("canMarkRequired"));
            result.setCompleted(root.optInt("completed"));
            result.setProgress(root.optInt("progress"));
            return result;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCanMark() {
        return canMark;
    }

    public void setCanMark(boolean canMark) {
        this.canMark = canMark;
    }

    public boolean isCanMarkRequired() {
        return canMarkRequired;
    }

    public void setCanMarkRequired(boolean canMarkRequired) {
        this.canMarkRequired = canMarkRequired;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
