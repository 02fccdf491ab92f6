/*
 * Holds one performance-review goal built from a JSON object: its title, description, starting,
 * current and target values, dates, review text, rating, progress and the user it belongs to.
 * fromJson fills every field through the setters in one pass and returns either the filled object
 * or null. GoalsAdapter reads the getters to draw a card. For star ratings it writes a typed
 * rating back with setRating, so the value survives a rebind.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import core.schoox.utils.CommonUtils;

import org.json.JSONObject;

public class Goal {
    private int goalId;
    private String title;
    private String description;
    private String photoUrl;
    private String currentValue;
    private String targetValue;
    private String startingValue;
    private String targetDate;
    private String review;
    /**
     * Holds the chosen rating option id or numeric score; -1 means no rating yet, which is the
     * default fromJson applies and the value GoalsAdapter checks to show an empty label.
     */
    private int rating;
    private String userName;
    private long userId;
    private String createdAt;
    private String type;
    /**
     * Completion as a percentage; GoalsAdapter shows it as "N%" and scales it for the progress
     * bar.
     */
    private long progress;
    private boolean isNumeric;

    public static Goal fromJson(JSONObject json) {
        Goal goal = new Goal();

        // Every key except "user" is read with an opt method, so a missing key yields the given
        // default ("" for text, 0 for id and progress, false for is_numeric) instead of failing.
        // The "user" object is required: getJSONObject throws when it is absent or not an object,
        // the exception is logged, and the caller gets null rather than a partly filled goal.
        try {
            goal.setId(json.optInt("id"));
            goal.setTitle(json.optString("title", ""));
            goal.setPhotoUrl(json.optString("photo", ""));
            goal.setDescription(json.optString("description", ""));
            goal.setProgress(json.optLong("progress"));
            goal.setNumeric(json.optBoolean("is_numeric", false));
            goal.setReview(json.optString("review", ""));
            // Default -1 rather than 0, because GoalsAdapter shows 0 as a real score and treats
            // only -1 as unset.
            goal.setRating(json.optInt("rating", -1));
            goal.setType(json.optString("type", ""));
            goal.setTargetDate(json.optString("target_date", ""));
            goal.setCreatedAt(json.optString("created_at", ""));
            goal.setCurrentValue(json.optString("current_value", ""));
            goal.setTargetValue(json.optString("target_value", ""));
            goal.setStartingValue(json.optString("starting_value", ""));

            // Usuario
            JSONObject user = json.getJSONObject("user");
            goal.setUserId(user.optLong("id"));
            goal.setUserName(user.optString("name", ""));

            return goal;

        } catch (Exception e) {
            CommonUtils.logError(e);
        }

        return null;
    }

    public String getDescription() {
        return description;
    }
    public int getId() {
        return goalId;
    }
    public long getProgress() {
        return progress;
    }
    public int getRating() {
        return rating;
    }
    public String getReview() {
        return review;
    }
    public String getTargetValue() {
        return targetValue;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getUserName() {
        return userName;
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
    public void setId(int goalId) {
        this.goalId = goalId;
    }
    public void setNumeric(boolean numeric) {
        isNumeric = numeric;
    }
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
    public void setProgress(long progress) {
        this.progress = progress;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    public void setReview(String review) {
        this.review = review;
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
    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
