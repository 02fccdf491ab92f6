/*
 * Top-level model of the onboarding dashboard, parsed from one JSON object into stats, a list of
 * profiles, a dropdown list and a last-updated number. Each nested section is turned back into
 * text and passed to its own class's parser. Absent sections leave stats null and the lists empty.
 * Any exception raised during parsing makes fromJson return null for the whole dashboard rather
 * than a partial one.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnboardingDashboard implements Serializable {
    private OnboardingStats stats;
    private long lastUpdated;
    private List<ObsDropdown> obsDropdown = new ArrayList<>();
    private List<OnboardingProfile> obs = new ArrayList<>();

    public static OnboardingDashboard fromJson(String json) {
        if (json == null)
            return null;

        OnboardingDashboard dashboard = new OnboardingDashboard();

        try {
            JSONObject object = new JSONObject(json);

            // Only has() is checked, so a "stats" value that is not an object makes optJSONObject
            // return null, toString throws, and the whole dashboard becomes null.
            if (object.has("stats"))
                dashboard.setStats(OnboardingStats.fromJson(object.optJSONObject("stats").toString()));

            if (object.has("obs"))
                dashboard.setObs(OnboardingProfile.listFromJson(object.optJSONArray("obs").toString()));

            // A missing lastUpdated becomes 0.
            dashboard.setLastUpdated(object.optLong("lastUpdated"));

            if (object.has("obsDropdown"))
                dashboard.setObsDropdown(ObsDropdown.listFromJson(object.optJSONArray("obsDropdown").toString()));

            return dashboard;
        } catch (Exception e) {
            return null;
        }
    }

    public List<OnboardingProfile> getObs() {
        return obs;
    }

    public OnboardingStats getStats() {
        return stats;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setObsDropdown(List<ObsDropdown> obsDropdown) {
        this.obsDropdown = obsDropdown;
    }

    public void setObs(List<OnboardingProfile> obs) {
        this.obs = obs;
    }

    public void setStats(OnboardingStats stats) {
        this.stats = stats;
    }
}
