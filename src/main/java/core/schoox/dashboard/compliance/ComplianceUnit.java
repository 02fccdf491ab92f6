package core.schoox.dashboard.compliance;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One unit of the compliance dashboard's unit dropdown. The id is numeric text; "0" stands for
 * no unit chosen yet.
 */
public class ComplianceUnit implements Serializable {

    private final String id;
    private final String name;
    private final boolean selected;

    public ComplianceUnit(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Reads the units of a dropdown array ("id", "name", "selected"); entries that are not objects
     * are skipped.
     */
    public static List<ComplianceUnit> fromJsonArray(JSONArray array) {
        List<ComplianceUnit> units = new ArrayList<>();
        if (array == null)
            return units;
        for (int i = 0; i < array.length(); i++) {
            JSONObject unit = array.optJSONObject(i);
            if (unit == null) {
                SchooxUtils.logDebug("compliance unit " + i + " is not an object");
                continue;
            }
            units.add(new ComplianceUnit(unit.optString("id", "0"), unit.optString("name"), unit.optBoolean("selected")));
        }
        return units;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
