/*
 * Parses a flat skills array found at data.skills into MetricsItem objects. It carries no paging
 * flag.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsResult {

    private ArrayList<MetricsItem> skills = new ArrayList<>();

    /**
     * Errors are only logged and a result is always returned. Whether the array is missing or an
     * item fails partway, skills stays the initial empty list, because the parsed list is assigned
     * only at the end.
     */
    public static SkillsResult parse(JSONObject response) {
        SkillsResult result = new SkillsResult();
        try {
            JSONArray skills = response.getJSONObject("data").getJSONArray("skills");
            ArrayList<MetricsItem> skillsList = new ArrayList<>();
            for (int i = 0; i < skills.length(); i++) {
                JSONObject skillObject = skills.getJSONObject(i);
                MetricsItem skill = MetricsItem.parse(skillObject);
                skillsList.add(skill);
            }
            result.setSkills(skillsList);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    public ArrayList<MetricsItem> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<MetricsItem> skills) {
        this.skills = skills;
    }
}
