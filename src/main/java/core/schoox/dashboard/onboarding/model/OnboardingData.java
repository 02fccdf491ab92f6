/*
 * Parses the top-level onboarding dashboard response: everything comes from the "data" object,
 * which holds aggregate totals, a list of dropdown entries, dashboard details and two flags. Each
 * nested part is turned back into a string and passed to its own model's fromJson. A null input,
 * or any exception while parsing, yields null; a root without "data" yields an object holding only
 * defaults.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnboardingData implements Serializable {
    private OnboardingTotals aggregates;
    /**
     * Starts as an empty list, so it is non-null when "onBoardings" is absent from the response.
     */
    private List<ObsDropdownEntry> onBoardings = new ArrayList<>();
    private OnboardingDashboard details;
    private boolean showPerformance, hasSkillPermission;

    public static OnboardingData fromJson(String json) {
        if (json == null)
            return null;
        OnboardingData data = new OnboardingData();
        try {
            JSONObject root = new JSONObject(json);
            if (root.has("data")) {
                // has("data") can hold while optJSONObject returns null for a non-object value;
                // the next line then throws, and the catch returns null.
                JSONObject dataObject = root.optJSONObject("data");
                // Aggregates are tested with optJSONObject, so a non-object value is skipped.
                // "onBoardings" and "details" are tested only with has(), so a value of the wrong
                // kind throws and the whole parse returns null.
                if (dataObject.optJSONObject("aggregates") != null)
                    data.setAggregates(OnboardingTotals.fromJson(dataObject.optJSONObject("aggregates").toString()));
                if (dataObject.has("onBoardings"))
                    data.setOnBoardings(ObsDropdownEntry.listFromJson(dataObject.optJSONArray("onBoardings").toString()));
                if (dataObject.has("details"))
                    data.setDetails(OnboardingDashboard.fromJson(dataObject.optJSONObject("details").toString()));
                // Missing flags default to false.
                data.setShowPerformance(dataObject.optBoolean("showPerformance"));
                data.setHasSkillPermission(dataObject.optBoolean("hasSkillPermission"));
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }


    public void setAggregates(OnboardingTotals aggregates) {
        this.aggregates = aggregates;
    }
    public void setDetails(OnboardingDashboard details) {
        this.details = details;
    }
    public void setOnBoardings(List<ObsDropdownEntry> onBoardings) {
        this.onBoardings = onBoardings;
    }
    public void setShowPerformance(boolean showPerformance) {
        this.showPerformance = showPerformance;
    }
    public OnboardingTotals getAggregates() {
        return aggregates;
    }
    public OnboardingDashboard getDetails() {
        return details;
    }
    public List<ObsDropdownEntry> getOnBoardings() {
        return onBoardings;
    }
    public boolean getShowPerformance() {
        return showPerformance;
    }

    public void setHasSkillPermission(boolean hasSkillPermission) {
        this.hasSkillPermission = hasSkillPermission;
    }
}
