/*
 * Parses the dropdowns response into a visible flag and the list of units offered in the stats
 * unit picker.
 */
package core.schoox.polls;

import core.schoox.dashboard.compliance.ComplianceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollDropdowns implements Serializable {
    private boolean visible;
    /**
     * Starts empty, so a hidden response still yields a list.
     */
    private List<ComplianceUnit> units = new ArrayList<>();

    /**
     * Returns null for a null response, for malformed JSON, or for a visible response without a
     * dropdowns.unit array; in that last case the null from optJSONObject fails and the exception
     * is caught. A hidden response keeps the empty units list.
     */
    public static PollDropdowns parse(String response) {
        if(response == null) {
            return null;
        }

        PollDropdowns pollDropdowns = new PollDropdowns();

        try {
            JSONObject json = new JSONObject(response);
            pollDropdowns.setVisible(json.optBoolean("visible"));

            if(pollDropdowns.isVisible()) {
                JSONObject dropdowns = json.optJSONObject("dropdowns");
                JSONArray units = dropdowns.getJSONArray("unit");
                pollDropdowns.setUnits(ComplianceUnit.fromJsonArray(units));
            }

        } catch (Exception e) {
            return null;
        }

        return pollDropdowns;
    }

    public List<ComplianceUnit> getUnits() {
        return units;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setUnits(List<ComplianceUnit> units) {
        this.units = units;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
