/*
 * Builds a poll or quiz summary from a JSON object and stores several of its values in the generic
 * StepItem fields. The completed flag goes into the locked state, the question count into
 * progress, and the disabledReason text into the icon URL. isAttended and getQuestionCount read
 * these values back through StepItem's accessors. The type, started, participant count, results
 * and thumbnail fields are set only through their setters.
 */
package core.schoox.course_card;

import org.json.JSONObject;

public class QuizSummary extends StepItem {
    private String results;
    private int type;
    private boolean started;
    private int participantCount;
    private String description;
    private boolean openEnded;
    private boolean canViewStats;
    private boolean canTakePoll;
    private String image;
    private String thumbnail;

    /**
     * Returns null for a null object. Missing keys fall back to defaults: id and numOfQuestions
     * become -1, booleans become false, and strings become empty. The image key is read without a
     * default, so org.json gives an empty string when it is absent.
     */
    public static QuizSummary fromJson(final JSONObject object) {
        if (object == null) return null;
        final QuizSummary q = new QuizSummary();
        q.setStepId(object.optInt("id", -1));
        q.setTitle(object.optString("title", ""));
        q.setDescription(object.optString("description", ""));
        q.setLocked(object.optBoolean("completed", false));
        q.setProgress(object.optInt("numOfQuestions", -1));
        q.setCanViewStats(object.optBoolean("canViewStats", false));
        q.setOpenEnded(object.optBoolean("isOpenEnded", false));
        q.setCanTakePoll(object.optBoolean("canTakePoll", false));
        // The disabledReason string is stored through setIconUrl, so it is read back from the icon
        // URL field.
        q.setIconUrl(object.optString("disabledReason", ""));
        q.setImage(object.optString("image"));
        return q;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isCanTakePoll() {
        return canTakePoll;
    }

    public boolean isOpenEnded() {
        return openEnded;
    }

    public boolean canViewStats() {
        return canViewStats;
    }

    public void setCanTakePoll(boolean canTakePoll) {
        this.canTakePoll = canTakePoll;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public void setCanViewStats(boolean canViewStats) {
        this.canViewStats = canViewStats;
    }

    /** The question count, which fromJson keeps in the progress field. */
    public int getQuestionCount() {
        return getProgress();
    }

    /** Whether the user has taken the poll, which fromJson keeps as the locked state. */
    @Override
    public boolean isAttended() {
        return isLocked();
    }

    /**
     * Returns the same description field as getDescription.
     */
    public String getSummary() {
        return description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setResults(String results) {
        this.results = results;
    }
}
