/*
 * Holds the admin menu's feature flags as read from the server. AdminMenuAdapter uses them to
 * decide which sections and rows exist, and AdminMenuFragment reads trackRequestsAsAdmin when
 * opening the track-requests screen. fromJson is the factory: it reads the object at
 * data.adminMenuData and copies fifteen boolean keys into the matching fields. Any key that is
 * missing or not a boolean becomes false. The remaining methods are plain accessors.
 */
package core.schoox.adminmenu;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdminMenuPermissions implements Serializable {
    private boolean hasReportingDashboard;
    private boolean hasOnboardingDashboard;
    private boolean canRequestAssessment;
    /**
     * Not used for filtering the menu; it is forwarded as the isADMIN extra when the
     * track-requests screen opens.
     */
    private boolean trackRequestsAsAdmin;
    private boolean canViewSkillsPerformance;
    /**
     * Gates the whole Metrics section; none of its rows can appear without it.
     */
    private boolean canManageSkills;
    private boolean hasPendingRequestsCredits;
    /**
     * Gates the Performance Reviews header. The two flags below each gate one of its rows.
     */
    private boolean hasPerformanceReviews;
    private boolean hasPerformanceReviewsByCycles;
    private boolean hasPerformanceReviewsByEmployees;
    private boolean hasCredits;
    private boolean hasGamification;
    private boolean canAwardBadge;
    private boolean hasCreditsDashboard;
    /**
     * Gates the Assign Metrics row (id 19) inside the Metrics section.
     */
    private boolean canAssignSkills;

    /**
     * Returns null when the response lacks "data" or "adminMenuData". optJSONObject then yields
     * null, the next call throws, and the catch logs the error. For example, {"data":{}} gives a
     * null adminMenuData, so the first optBoolean fails and the method returns null. A null json
     * argument follows the same path.
     */
    public static AdminMenuPermissions fromJson(JSONObject json) {
        try {
            JSONObject adminMenuData = json.optJSONObject("data").optJSONObject("adminMenuData");
            AdminMenuPermissions item = new AdminMenuPermissions();

            // The explicit false default means an absent key denies the feature. org.json also
            // accepts the strings "true" and "false" here.
            item.setHasReportingDashboard(adminMenuData.optBoolean("hasReportingDashboard", false));
            item.setHasOnboardingDashboard(adminMenuData.optBoolean("hasOnboardingDashboard", false));
            item.setCanRequestAssessment(adminMenuData.optBoolean("canRequestAssessment", false));
            item.setTrackRequestsAsAdmin(adminMenuData.optBoolean("trackRequestsAsAdmin", false));
            item.setCanViewSkillsPerformance(adminMenuData.optBoolean("canViewSkillsPerformance", false));
            item.setCanAssignSkills(adminMenuData.optBoolean("canAssignSkills", false));
            item.setCanManageSkills(adminMenuData.optBoolean("canManageSkills", false));
            item.setHasPendingRequestsCredits(adminMenuData.optBoolean("hasPendingRequestsCredits", false));
            item.setHasCredits(adminMenuData.optBoolean("hasCredits", false));
            item.setHasGamification(adminMenuData.optBoolean("hasGamification", false));
            item.setCanAwardBadge(adminMenuData.optBoolean("canAwardBadge", false));
            item.setHasCreditsDashboard(adminMenuData.optBoolean("hasCreditsDashboard", false));
            item.setHasPerformanceReviews(adminMenuData.optBoolean("hasPerformanceReviews", false));
            item.setHasPerformanceReviewsByCycles(adminMenuData.optBoolean("hasPerformanceReviewsByCycles", false));
            item.setHasPerformanceReviewsByEmployees(adminMenuData.optBoolean("hasPerformanceReviewsByEmployees", false));

            return item;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public void setHasCreditsDashboard(boolean hasCreditsDashboard) {
        this.hasCreditsDashboard = hasCreditsDashboard;
    }

    public void setHasGamification(boolean hasGamification) {
        this.hasGamification = hasGamification;
    }

    public void setHasOnboardingDashboard(boolean hasOnboardingDashboard) {
        this.hasOnboardingDashboard = hasOnboardingDashboard;
    }

    public void setHasPendingRequestsCredits(boolean hasPendingRequestsCredits) {
        this.hasPendingRequestsCredits = hasPendingRequestsCredits;
    }

    public void setHasPerformanceReviews(boolean hasPerformanceReviews) {
        this.hasPerformanceReviews = hasPerformanceReviews;
    }

    public void setHasPerformanceReviewsByCycles(boolean hasPerformanceReviewsByCycles) {
        this.hasPerformanceReviewsByCycles = hasPerformanceReviewsByCycles;
    }

    public void setHasPerformanceReviewsByEmployees(boolean hasPerformanceReviewsByEmployees) {
        this.hasPerformanceReviewsByEmployees = hasPerformanceReviewsByEmployees;
    }

    public void setHasReportingDashboard(boolean hasReportingDashboard) {
        this.hasReportingDashboard = hasReportingDashboard;
    }

    public void setTrackRequestsAsAdmin(boolean trackRequestsAsAdmin) {
        this.trackRequestsAsAdmin = trackRequestsAsAdmin;
    }

    public boolean isTrackRequestsAsAdmin() {
        return trackRequestsAsAdmin;
    }

    public boolean isCanAwardBadge() {
        return canAwardBadge;
    }

    public boolean isCanManageSkills() {
        return canManageSkills;
    }

    public boolean isCanRequestAssessment() {
        return canRequestAssessment;
    }

    public boolean isCanViewSkillsPerformance() {
        return canViewSkillsPerformance;
    }

    public boolean isHasCredits() {
        return hasCredits;
    }

    public boolean isHasCreditsDashboard() {
        return hasCreditsDashboard;
    }

    public boolean isHasGamification() {
        return hasGamification;
    }

    public boolean isHasOnboardingDashboard() {
        return hasOnboardingDashboard;
    }

    public boolean isHasPendingRequestsCredits() {
        return hasPendingRequestsCredits;
    }

    public boolean isHasPerformanceReviews() {
        return hasPerformanceReviews;
    }

    public boolean isHasReportingDashboard() {
        return hasReportingDashboard;
    }

    public boolean isCanAssignSkills() { return canAssignSkills; }

    public boolean isHasPerformanceReviewsByCycles() {
        return hasPerformanceReviewsByCycles;
    }

    public boolean isHasPerformanceReviewsByEmployees() {
        return hasPerformanceReviewsByEmployees;
    }

    public void setCanAssignSkills(boolean canAssignSkills) {
        this.canAssignSkills = canAssignSkills;
    }

    public void setCanAwardBadge(boolean canAwardBadge) {
        this.canAwardBadge = canAwardBadge;
    }

    public void setCanManageSkills(boolean canManageSkills) {
        this.canManageSkills = canManageSkills;
    }

    public void setCanRequestAssessment(boolean canRequestAssessment) {
        this.canRequestAssessment = canRequestAssessment;
    }

    public void setCanViewSkillsPerformance(boolean canViewSkillsPerformance) {
        this.canViewSkillsPerformance = canViewSkillsPerformance;
    }

    public void setHasCredits(boolean hasCredits) {
        this.hasCredits = hasCredits;
    }
}
