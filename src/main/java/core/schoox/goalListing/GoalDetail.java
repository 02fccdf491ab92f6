/*
 * Holds the full record of one goal as listed in a GoalListingPage, built by fromJson from a JSON
 * object that must contain a nested user object parsed by GoalUser.fromJson. The current, target
 * and starting values are kept as the strings the JSON provides, while progress and tasks are kept
 * as numbers. A second set of readers presents the same fields under row-oriented names, and
 * setNumberOfTasks writes the same tasks field as setTasks.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoalDetail implements Serializable {
    private long id;
    private String title;
    private String description;
    private long progress;
    private boolean numeric;
    private String type;
    private String targetDate;
    private String createdAt;
    private boolean canManage;
    private boolean canEditValue;
    private boolean canCascade;
    private String metric;
    private String currentValue;
    private String targetValue;
    private String startingValue;
    private GoalUser user;
    private String photo;
    private boolean cascaded;
    private int tasks;

    /**
     * Scalar keys fall back to 0, "" or false when absent, so only the user object is required.
     * getJSONObject throws if "user" is missing or is not an object. Because that read comes after
     * every other field is set, the half-built goal is discarded and null is returned after
     * logging.
     */
    public static GoalDetail fromJson(JSONObject json) {
        GoalDetail goal = new GoalDetail();
        try {
            goal.setId(json.optLong("id", 0));
            goal.setTitle(json.optString("title", ""));
            goal.setPhoto(json.optString("photo", ""));
            goal.setDescription(json.optString("description", ""));
            goal.setProgress(json.optLong("progress", 0));
            goal.setNumeric(json.optBoolean("is_numeric", false));
            goal.setType(json.optString("type", ""));
            goal.setTargetDate(json.optString("target_date", ""));
            goal.setCreatedAt(json.optString("created_at", ""));
            goal.setCanManage(json.optBoolean("canManage", false));
            goal.setCanEditValue(json.optBoolean("canEditValue", false));
            goal.setCanCascade(json.optBoolean("canCascade", false));
            goal.setMetric(json.optString("metric", ""));
            // optString turns a numeric JSON value into its text, so {"current_value": 12.5} is
            // stored as "12.5".
            goal.setCurrentValue(json.optString("current_value", ""));
            goal.setTargetValue(json.optString("target_value", ""));
            goal.setStartingValue(json.optString("starting_value", ""));
            goal.setCascaded(json.optBoolean("cascaded", false));
            // optInt truncates a fractional count, so "tasks": 3.9 yields 3.
            goal.setTasks(json.optInt("tasks", 0));

            JSONObject user = json.getJSONObject("user");
            goal.setUser(GoalUser.fromJson(user));
            return goal;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setStartingValue(String startingValue) {
        this.startingValue = startingValue;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(GoalUser user) {
        this.user = user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public long getProgress() {
        return progress;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public int getTasks() {
        return tasks;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public GoalUser getUser() {
        return user;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public void setCanCascade(boolean canCascade) {
        this.canCascade = canCascade;
    }

    public void setCanEditValue(boolean canEditValue) {
        this.canEditValue = canEditValue;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setCascaded(boolean cascaded) {
        this.cascaded = cascaded;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    /*
     * A goal's row in the goal lists reads: its description, the metric under the title, the
     * creator, its photo, the due date as a badge, and the number of tasks.
     */
    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return metric;
    }

    /**
     * Returns the same object as getUser. A goal from fromJson always has one, since a missing
     * user makes fromJson return null instead of a goal.
     */
    public GoalUser getCreator() {
        return user;
    }

    public String getImageUrl() {
        return photo;
    }

    public boolean hasBadgeIcon() {
        // fromJson stores "" when target_date is absent, so such a goal shows no badge. The null
        // check comes first so that an instance never given a date returns false rather than
        // throwing.
        return targetDate != null && !targetDate.isEmpty();
    }

    public String getBadgeText() {
        // Returns the date string exactly as received, with no formatting; when it is "",
        // hasBadgeIcon is already false.
        return targetDate;
    }

    public int getTaskCount() {
        return tasks;
    }

    /**
     * Writes the same field as setTasks, so whichever of the two is called last wins, and both
     * getTasks and getTaskCount read that value.
     */
    public void setNumberOfTasks(int numberOfTasks) {
        this.tasks = numberOfTasks;
    }
}
