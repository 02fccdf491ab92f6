/*
 * Holds one lesson or vignette entry of a course, built from JSON by fromJson. Missing keys fall
 * back to false, an empty string or 0. The inherited fields are filled through StepItem's setters,
 * and the subtitle is always set to "vignette".
 */
package core.schoox.course_card;

import org.json.JSONObject;

public class CourseLessonItem extends StepItem {

    private boolean completed2;
    private boolean pass;
    private boolean seeScore;
    private String image;
    private String description;
    private boolean finished;
    private String progress3;
    private String vignetteType;
    private long bestAttemptDate;
    private int type;
    /** The score of the latest attempt, as a vignette result reports it. */
    private int score;

    /**
     * Reads "completed" into the field that isLocked reports, and "typeAA" into type. It hands
     * "disabled", "daysLocked" and "disabledReason" to the inherited setCompleted, setPosition and
     * setIconUrl.
     */
    public static CourseLessonItem fromJson(JSONObject json) {
        CourseLessonItem item = new CourseLessonItem();
        item.completed2    = json.optBoolean("completed",     false);
        item.image         = json.optString ("image",        "");
        item.description   = json.optString ("description",  "");
        item.seeScore      = json.optBoolean("seeScore",     false);
        item.pass          = json.optBoolean("pass",         false);
        item.finished      = json.optBoolean("finished",     false);
        item.progress3      = json.optString ("progress",     "");
        item.vignetteType  = json.optString ("vignetteType", "");
        item.type          = json.optInt   ("typeAA",         0);

        item.setCompleted(json.optBoolean("disabled", false));
        item.setPosition(json.optInt("daysLocked"));
        item.setIconUrl(json.optString("disabledReason"));
        item.setBestAttemptDate(json.optLong("bestAttemptDate", 0));
        item.setSubtitle("vignette");

        return item;
    }

    public long getBestAttemptDate() { return bestAttemptDate; }
    public void setBestAttemptDate(long bestAttemptDate) { this.bestAttemptDate = bestAttemptDate; }
    /**
     * setProgress, setStatus, getProgress2 and getStatus all read or write this one field.
     */
    public void setProgress(String progress3) { this.progress3 = progress3; }
    /**
     * Backed by completed2 here rather than by StepItem's own state.
     */
    @Override
    public boolean isLocked()        { return completed2; }
    @Override
    public void setLocked(boolean c) { this.completed2 = c; }
    public boolean isSeeScore()      { return seeScore; }
    public String  getImage()        { return image; }
    public String  getProgress2()     { return progress3; }
    public String  getVignetteType() { return vignetteType; }

    /** The vignette's status ("passed", "pending" or "failed"), which the JSON gives as "progress". */
    public String getStatus() { return progress3; }
    public void setStatus(String status) { this.progress3 = status; }
    public void setScore(int score) { this.score = score; }
}
