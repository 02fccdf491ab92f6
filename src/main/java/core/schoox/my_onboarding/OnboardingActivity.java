/*
 * Holds one activity row of an onboarding profile, built from a JSON object by parse. Missing
 * numeric keys fall back to zero and missing strings to optString's default, so a sparse object
 * still yields an instance.
 */
package core.schoox.my_onboarding;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class OnboardingActivity implements Serializable {

    private String id, title;
    /**
     * from and to are read as longs; type is compared against fixed codes in OnboardingProfile's
     * activity checks.
     */
    private long from, to, type;
    /**
     * Percentages are stored exactly as parsed, with no clamping, so values outside 0 to 100 pass
     * through unchanged.
     */
    private double completedPercentage, delayedPercentage, numberOfItems, onTimePercentage;

    /**
     * Builds a new instance from data; any exception is logged and turns into a null return, which
     * the caller adds to its list as is.
     */
    public static OnboardingActivity parse(JSONObject data) {
        OnboardingActivity activity = new OnboardingActivity();
        try {
            activity.setId(data.optString("id"));
            activity.setCompletedPercentage(data.optDouble("completedPercentage", 0d));
            activity.setDelayedPercentage(data.optDouble("delayedPercentage", 0d));
            activity.setFrom(data.optLong("from", 0L));
            activity.setTo(data.optLong("to", 0L));
            activity.setNumberOfItems(data.optDouble("numberOfItems", 0d));
            activity.setOnTimePercentage(data.optDouble("onTimePercentage", 0d));
            activity.setTitle(data.optString("title"));
            // type defaults to 0 when absent, which matches none of the codes OnboardingProfile
            // checks.
            activity.setType(data.optLong("type", 0L));
            return activity;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public double getCompletedPercentage() {
        return completedPercentage;
    }

    public double getDelayedPercentage() {
        return delayedPercentage;
    }

    public long getFrom() {
        return from;
    }

    public String getTitle() {
        return title;
    }

    public long getTo() {
        return to;
    }

    public long getType() {
        return type;
    }

    public void setCompletedPercentage(double completedPercentage) {
        this.completedPercentage = completedPercentage;
    }

    public void setDelayedPercentage(double delayedPercentage) {
        this.delayedPercentage = delayedPercentage;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumberOfItems(double numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public void setOnTimePercentage(double onTimePercentage) {
        this.onTimePercentage = onTimePercentage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setType(long type) {
        this.type = type;
    }
}
