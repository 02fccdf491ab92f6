/*
 * Builds one onboarding profile from its JSON: name, id, last update time, settings, stats, the
 * employee feed and the activity list, followed by two lists of period slots derived from the
 * settings. The settings' duration sets the full period list and, when there are no activities,
 * the activity period list; the time unit goes into every slot, and unit 3 marks the profile
 * compact. Parsing errors are only logged, and a partly filled profile is returned instead of
 * null. hasAssessment and hasActiveActivity scan the activities by type.
 */
package core.schoox.dashboard.onboarding.model;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingProfile implements Serializable {
    /**
     * The empty default keeps the type scans and the isEmpty check working when no activities are
     * parsed.
     */
    private List<OnboardingActivity> activities = new ArrayList<>();
    private ActivityFeed employees;
    private String id;
    private long lastUpdate;
    private String name;
    private ProfileSettings settings;
    private Boolean showPerformance;
    private boolean showLastUpdate,hasSkillPermission;
    private ProfileStats stats;
    private List<PeriodSlot> periods = new ArrayList<>();
    private List<PeriodSlot> activityPeriods = new ArrayList<>();
    private String timeUnitTitle;
    private Boolean isCompact;

    // Creates slots numbered 1..slotCount, none of them done
    private static List<PeriodSlot> buildPeriods(int slotCount, int type) {
        List<PeriodSlot> slots = new ArrayList<>();
        int index = 0;
        while (index < slotCount) {
            // Pre-increment makes numbering start at 1 while the loop still stops at slotCount.
            slots.add(new PeriodSlot(++index, false, type));
        }
        return slots;
    }

    public static OnboardingProfile fromJson(String json) {
        OnboardingProfile profile = new OnboardingProfile();
        try {
            JSONObject root = new JSONObject(json);

            // Any exception from here on, including from malformed input, jumps to the catch.
            // Fields already set stay, and the rest keep their defaults.
            profile.setShowLastUpdate(root.optBoolean("showLastUpdate"));
            if (root.has("stats"))
                profile.setStats(ProfileStats.fromJson(root.optJSONObject("stats").toString()));

            profile.setName(root.optString("name"));
            profile.setTimeUnitTitle(root.optString("timeUnitTitle"));
            if (root.has("settings"))
                profile.setSettings(ProfileSettings.fromJson(root.optJSONObject("settings").toString()));

            if (root.has("employees")) {
                ActivityFeed activityFeed = ActivityFeed.fromJson(root.optJSONObject("employees").toString());
                // The root-level showMessage is copied onto the feed, default false, only when the
                // key is present and the feed parsed.
                if (activityFeed != null && root.has("showMessage"))
                    activityFeed.setShowMessage(root.optBoolean("showMessage",false));
                profile.setEmployees(activityFeed);
            }

            profile.setLastUpdate(root.optLong("lastUpdate"));
            profile.setId(root.optString("id"));

            // Settings must already be parsed, because getSettings() is used here and below. If
            // settings are null, the exception skips activity periods, periods, compact and both
            // flags, leaving isCompact and showPerformance null.
            if (root.has("activities") && root.optJSONArray("activities")!=null)
                profile.setActivities(OnboardingActivity.listFromJson(root.optJSONArray("activities").toString(),
                        profile.getSettings().getDuration()));
            // Example: with a first activity at index 4 and time unit 2, this gives slots 1 to 4,
            // each with total 2. With no activities and a duration of 6, it gives slots 1 to 6.
            profile.setActivityPeriods(buildPeriods(
                    profile.getActivities().isEmpty()
                            ? profile.getSettings().getDuration()
                            : profile.getActivities().get(0).getIndex(),
                    profile.getSettings().getTimeUnit()));
            profile.setPeriods(buildPeriods(profile.getSettings().getDuration(),profile.getSettings().getTimeUnit()));
            // Time unit 3 sets compact to true; any other unit sets it to false.
            profile.setCompact(profile.getSettings().getTimeUnit() == 3);
            profile.setShowPerformance(root.optBoolean("showPerformance"));
            profile.setHasSkillPermission(root.optBoolean("hasSkillPermission"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return profile;
    }

    /**
     * A malformed array yields an empty list. fromJson never returns null, so every element is
     * added, even a partly filled one.
     */
    public static List<OnboardingProfile> listFromJson(String json) {
        List<OnboardingProfile> profiles = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                OnboardingProfile profile = OnboardingProfile.fromJson(array.get(i).toString());
                if (profile != null)
                    profiles.add(profile);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return profiles;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setSettings(ProfileSettings settings) {
        this.settings = settings;
    }
    public void setShowLastUpdate(boolean showLastUpdate) {
        this.showLastUpdate = showLastUpdate;
    }
    public void setShowPerformance(Boolean showPerformance) {
        this.showPerformance = showPerformance;
    }
    public void setStats(ProfileStats stats) {
        this.stats = stats;
    }
    public void setPeriods(List<PeriodSlot> periods) {
        this.periods = periods;
    }
    public void setActivityPeriods(List<PeriodSlot> activityPeriods) {
        this.activityPeriods = activityPeriods;
    }
    public void setTimeUnitTitle(String timeUnitTitle) {
        this.timeUnitTitle = timeUnitTitle;
    }
    public void setCompact(Boolean compact) {
        isCompact = compact;
    }
    public List<OnboardingActivity> getActivities() {
        return activities;
    }
    public ActivityFeed getEmployees() {
        return employees;
    }
    public String getId() {
        return id;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    public String getName() {
        return name;
    }
    public ProfileSettings getSettings() {
        return settings;
    }
    /**
     * Null when parsing stopped before this flag was set; unboxing it then throws.
     */
    public Boolean getShowPerformance() {
        return showPerformance;
    }
    public ProfileStats getStats() {
        return stats;
    }
    public List<PeriodSlot> getPeriods() {
        return periods;
    }
    public List<PeriodSlot> getActivityPeriods() {
        return activityPeriods;
    }
    /**
     * Can be null for the same reason as showPerformance.
     */
    public Boolean isCompact() {
        return isCompact;
    }
    /**
     * True as soon as any activity has type 4, the type Activity_Employees renames with the skills
     * value.
     */
    public boolean hasAssessment() {
        for (OnboardingActivity activity : activities)
            if (activity.getType() == 4)
                return true;
        return false;
    }

    /**
     * True when any activity has type 1 or 2.
     */
    public boolean hasActiveActivity() {
        for (OnboardingActivity activity : activities)
            if (activity.getType() == 1 || activity.getType() == 2)
                return true;
        return false;
    }

    public void setActivities(List<OnboardingActivity> activities) {
        this.activities = activities;
    }
    public void setEmployees(ActivityFeed employees) {
        this.employees = employees;
    }
    public void setHasSkillPermission(boolean hasSkillPermission) {
        this.hasSkillPermission = hasSkillPermission;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
