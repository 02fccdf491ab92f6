/*
 * Holds one entry of a review list, parsed from a server JSON object, for display by
 * ReviewCyclesAdapter and for opening the per-employee screen. Instances are built only through
 * fromJson, which fills the fields through the setters one by one. Missing string keys become
 * empty strings and missing numbers become 0 through the opt getters, so most absent data does not
 * stop parsing. It is Serializable, so it can travel in a Bundle or Intent extra.
 */
package core.schoox.dashboard.performance_reviews.reviewByCycles;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewCycle implements Serializable {

    private int id;
    private int status;
    private String name;
    private String category;
    private String cycleName;
    private String reviewPeriod;
    private String periodStart;
    private String periodEnd;
    private String reviewDate;
    private String reviewStatus;
    private String dueTime;
    private boolean canReview;
    private boolean canView;
    private boolean actionHidden;

    /**
     * Reads every field with the optional JSON getters, which yield "" for absent strings, 0 for
     * ints and the given default for booleans and "button". If "period" is present but is not a
     * JSON object, getJSONObject throws, and the method logs the error and returns null instead of
     * a partial item.
     */
    public static ReviewCycle fromJson(JSONObject object) {
        ReviewCycle item = new ReviewCycle();
        try {
            item.setId(object.optInt("id"));
            item.setName(object.optString("name"));
            item.setCategory(object.optString("category"));
            item.setReviewDate(object.optString("review_date"));
            item.setCycleName(object.optString("cycle"));
            item.setReviewPeriod(object.optString("review_period"));
            item.setDueTime(object.optString("dueTime"));
            // Without a "period" object, the start and end fields stay null, not empty.
            if (object.has("period") && object.get("period") != null) {
                JSONObject dateRange = object.getJSONObject("period");
                item.setPeriodStart(dateRange.optString("start", ""));
                item.setPeriodEnd(dateRange.optString("end", ""));
            }
            // A "button" value of 0 means no action button is shown
            item.setActionHidden(object.optInt("button", 1) == 0);
            // Both flags default to false, which the adapter treats as a row with no action and no
            // click handler.
            item.setCanView(object.optBoolean("canView", false));
            item.setCanReview(object.optBoolean("canReview", false));
            // Status stays a raw number; the adapter only compares it with 2 to pick the status
            // text colour.
            item.setStatus(object.optInt("status"));
            item.setReviewStatus(object.optString("reviewStatus", ""));
            return item;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Private, so fromJson is the only way to create an item.
     */
    private ReviewCycle() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public void setReviewPeriod(String reviewPeriod) {
        this.reviewPeriod = reviewPeriod;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getCategory() {
        return category;
    }

    public String getCycleName() {
        return cycleName;
    }

    public String getDueTime() {
        return dueTime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public String getReviewPeriod() {
        return reviewPeriod;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public int getStatus() {
        return status;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public boolean isCanReview() {
        return canReview;
    }

    public boolean isCanView() {
        return canView;
    }

    public void setCanReview(boolean canReview) {
        this.canReview = canReview;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCycleName(String cycleName) {
        this.cycleName = cycleName;
    }

    public void setActionHidden(boolean actionHidden) {
        this.actionHidden = actionHidden;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public void setId(int id) {
        this.id = id;
    }
}
