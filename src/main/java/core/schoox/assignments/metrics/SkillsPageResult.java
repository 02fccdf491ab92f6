/*
 * Parses one page of skills. It reads the array at data.skills.data into MetricsItem objects and
 * takes the "more" flag beside it, defaulting to false. MetricsFragment uses that flag to decide
 * whether scrolling may fetch another page.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillsPageResult {

    private boolean more;
    private ArrayList<MetricsItem> skills = new ArrayList<>();

    /**
     * A missing data or skills object, or a missing data array, throws and gives null.
     * onSkillsLoaded then shows a network error and stops paging.
     */
    public static SkillsPageResult parse(JSONObject response) {
        SkillsPageResult result = new SkillsPageResult();
        try {
            JSONObject skillsObject = response.getJSONObject("data").getJSONObject("skills");
            JSONArray dataArray = skillsObject.getJSONArray("data");
            ArrayList<MetricsItem> skillsList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                MetricsItem skill = MetricsItem.parse(data);
                skillsList.add(skill);
            }
            result.setSkills(skillsList);
            // Set only after all items parse; a parse error gives null.
            result.setMore(skillsObject.optBoolean("more", false));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public ArrayList<MetricsItem> getSkills() {
        return skills;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setSkills(ArrayList<MetricsItem> skills) {
        this.skills = skills;
    }
}
