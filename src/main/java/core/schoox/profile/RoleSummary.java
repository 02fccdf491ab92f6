/*
 * Holds one activity row of a role summary read from JSON, with defaults for missing keys: empty
 * activity and role, "-" for credits and false for hidePoints.
 */
package core.schoox.profile;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class RoleSummary implements Serializable {

    private String activity;
    private String credits;
    /**
     * Boxed Boolean: fromJson always sets it, but an instance made with the default constructor
     * holds null, and unboxing that would throw.
     */
    private Boolean hidePoints;
    private String role;

    public static RoleSummary fromJson(JSONObject row) {
        RoleSummary item = new RoleSummary();
        // A failure is logged and the partly filled item is returned.
        try {
            item.setActivity(row.optString("activity", ""));
            item.setCredits(row.optString("credits", "-"));
            item.setHidePoints(row.optBoolean("hidePoints", false));
            item.setRole(row.optString("role", ""));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return item;
    }

    public String getActivity() {
        return activity;
    }

    public String getCredits() {
        return credits;
    }

    public Boolean getHidePoints() {
        return hidePoints;
    }

    public String getRole() {
        return role;
    }

    public void setActivity(String value) {
        activity = value;
    }

    public void setCredits(String value) {
        credits = value;
    }

    public void setHidePoints(Boolean value) {
        hidePoints = value;
    }

    public void setRole(String value) {
        role = value;
    }
}
