/*
 * Holds a goal's progress value and two verification flags, read from a JSON reply by the static
 * parse method. parse expects the reply to contain data.goal. A missing progress or flag falls
 * back to 0 or false. A missing data or goal object, or text that does not parse, makes it log the
 * error and return null, so callers must check for null.
 */
package core.schoox.goalCard;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class GoalProgress implements Serializable {

    private boolean canVerify;
    private boolean verified;
    private long progress;

    public GoalProgress() {

    }

    public static GoalProgress parse(String response) {
        GoalProgress progress = new GoalProgress();

        try {
            JSONObject responseJson = new JSONObject(response);
            JSONObject dataJSO = responseJson.getJSONObject("data");
            JSONObject goalJSO = dataJSO.getJSONObject("goal");

            progress.setProgress(goalJSO.optLong("progress", 0));
            progress.setCanVerify(goalJSO.optBoolean("canVerify", false));
            progress.setVerified(goalJSO.optBoolean("verified", false));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return progress;
    }

    public boolean isVerified() {
        return verified;
    }

    public long getProgress() {
        return progress;
    }

    public boolean isCanVerify() {
        return canVerify;
    }

    // Setters
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setCanVerify(boolean canVerify) {
        this.canVerify = canVerify;
    }

    /**
     * Returns the same value as getProgress under a second name.
     */
    public long getValue() {
        return getProgress();
    }
}
