/*
 * Builds a goal from a JSON reply. parse first reads the object under "data" and copies its scalar
 * fields, then reads the "settings" permissions, the "materials" content and the "user" owner.
 * Each of the last three has its own failure rule: settings and user failures are logged and
 * skipped, while a materials failure discards the whole goal. The metric, dates and value setters
 * pass their input through SchooxUtils.nullIfEmpty; the other string setters store it as given.
 * Alias getters at the end expose the same fields under other names, and each one only calls an
 * original getter.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Goal  implements Serializable {

    /**
     * Stays 0 when "data" has no "id" key.
     */
    private long id;

    private String title;
    private String image;
    private String description;
    private String type;
    private String pillar;
    private String area;
    private String targetDate;
    private String startingDate;
    private String metric;
    private String currentValue;
    private String targetValue;
    private String startingValue;
    private  long progress;
    private  int taskNum;
    private boolean verified;

    private boolean canVerify;
    private boolean canEditValue;
    private boolean chatEnabled;
    private boolean canManage;
    private boolean numeric;




    private GoalUser user;
    private GoalListingContent materials;

    public Goal() {

    }
    /**
     * Returns null, after logging, when result is not JSON or getJSONObject finds no "data" or
     * "materials" object. The optXxx reads never throw, so a missing scalar key only gives its
     * default: 0, "" or false.
     */
    public static Goal parse(String result) {
        Goal goal = new Goal();
        try {

            JSONObject jresult = new JSONObject(result).getJSONObject("data");
            goal.setId(jresult.optLong("id", 0));
            goal.setTitle(jresult.optString("title", ""));
            goal.setImage(jresult.optString("image", ""));
            goal.setDescription(jresult.optString("description", ""));
            goal.setType(jresult.optString("type", ""));
            goal.setNumeric(jresult.optBoolean("is_numeric",false));
            goal.setPillar(jresult.optString("pillar", ""));
            goal.setArea(jresult.optString("area",""));
            goal.setTargetDate(jresult.optString("target_date", ""));
            goal.setStartingDate(jresult.optString("starting_date", ""));
            goal.setMetric(jresult.optString("metric", ""));
            goal.setCurrentValue(jresult.optString("current_value", ""));
            goal.setTargetValue(jresult.optString("target_value", ""));
            goal.setStartingValue(jresult.optString("starting_value", ""));
            goal.setProgress(jresult.optLong("progress", 0));
            goal.setTaskNum(jresult.optInt("taskNum", 0));
            goal.setVerified(jresult.optBoolean("verified", false));
            goal.setCanVerify(jresult.optBoolean("canVerify", false));
            // Settings are parsed in their own try. A missing or malformed "settings" object then
            // leaves canEditValue, canManage and chatEnabled false instead of discarding the goal.
            try {

                JSONObject jsetting = jresult.getJSONObject("settings");
                goal.setCanEditValue(jsetting.optBoolean("canEditValue", false));
                goal.setCanManage(jsetting.optBoolean("canManage", false));
                goal.setChatEnabled(jsetting.optBoolean("chatEnabled", false));
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            // This line sits outside any nested try, so a missing "materials" object sends control
            // to the outer catch and parse returns null.
            goal.setMaterials(GoalListingContent.fromJson(jresult.getJSONObject("materials")));
            try {

                // A missing "user" object is logged and leaves user null, but the goal is still
                // returned.
                goal.setUser(GoalUser.fromJson(jresult.getJSONObject("user")));
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return goal;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCanEditValue(boolean canEditValue) {
        this.canEditValue = canEditValue;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setCanVerify(boolean canVerify) {
        this.canVerify = canVerify;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setCurrentValue(String currentValue) {

        // setMetric, setStartingDate, setStartingValue, setTargetDate and setTargetValue filter
        // their input the same way; setArea, setDescription, setImage, setPillar, setTitle and
        // setType do not.
        this.currentValue = SchooxUtils.nullIfEmpty(currentValue);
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

    public void setMaterials(GoalListingContent materials) {
        this.materials = materials;
    }

    public void setMetric(String metric) {
        this.metric = SchooxUtils.nullIfEmpty(metric);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPillar(String pillar) {
        this.pillar = pillar;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setStartingDate(String startingDate) {
        this.startingDate = SchooxUtils.nullIfEmpty(startingDate);
    }

    public void setStartingValue(String startingValue) {
        this.startingValue = SchooxUtils.nullIfEmpty(startingValue);
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = SchooxUtils.nullIfEmpty(targetDate);
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = SchooxUtils.nullIfEmpty(targetValue);
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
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

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isCanVerify() {
        return canVerify;
    }

    public String getArea() {
        return area;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public GoalListingContent getMaterials() {
        return materials;
    }

    public String getMetric() {
        return metric;
    }

    public String getImage() {
        return image;
    }

    public String getPillar() {
        return pillar;
    }

    public long getProgress() {
        return progress;
    }

    public String getStartingDate() {
        return startingDate;
    }

    public String getStartingValue() {
        return startingValue;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public int getTaskNum() {
        return taskNum;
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

    public boolean isCanEditValue() {
        return canEditValue;
    }

    public boolean isCanManage() {
        return canManage;
    }

    /*
     * The goal card reads the goal under these names.
     */
    public boolean isMetricGoal() {
        // A metric goal is exactly one parsed with "is_numeric" true; no separate flag exists.
        return isNumeric();
    }

    public int getTaskCount() {
        // getTaskCount and getNumberOfTasks both return taskNum, read from "taskNum" with default
        // 0, so the two always agree.
        return getTaskNum();
    }

    public int getNumberOfTasks() {
        return getTaskNum();
    }

    public String getStartValue() {
        // Like getStartDate and getDueDate, this only delegates, so it returns whatever the
        // nullIfEmpty-filtered setter stored.
        return getStartingValue();
    }

    public String getStartDate() {
        return getStartingDate();
    }

    public String getDueDate() {
        return getTargetDate();
    }

    public GoalUser getOwner() {
        // Null when the reply had no readable "user" object.
        return getUser();
    }

    public String getImageUrl() {
        return getImage();
    }

    public boolean canVerify() {
        // Java keeps method and field names apart, so this method can share its name with the
        // canVerify field; it returns the "canVerify" value from "data".
        return isCanVerify();
    }

    public boolean canUpdateProgress() {
        // Follows the "canEditValue" setting, which stays false whenever "settings" could not be
        // read.
        return isCanEditValue();
    }

    public boolean canEdit() {
        // Follows the "canManage" setting, which is likewise false when "settings" was absent or
        // malformed.
        return isCanManage();
    }

    /** Goals with chat get the posts tab. */
    public boolean hasExtraTab() {
        // Backed by "chatEnabled" from settings, so it is false when settings were missing.
        return isChatEnabled();
    }
}
