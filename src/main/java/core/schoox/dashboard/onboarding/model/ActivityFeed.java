/*
 * Turns a JSON payload into a feed of onboarding employees, a paging flag, a message flag and a
 * comma-joined string of skill titles. fromJson reads two layouts in turn: a top-level "data"
 * array parsed as SkillsEmployee records, then an "activity_employees" object whose own "data"
 * array is parsed as TrainingEmployee records. When both are present, the nested object's items
 * and "more" value replace the top-level ones. A parse failure is logged, and the partly filled
 * feed is still returned, so fromJson never returns null.
 */
package core.schoox.dashboard.onboarding.model;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFeed implements Serializable {
    private List<OnboardingEmployee> items = new ArrayList<>();
    private boolean more;
    private String skills;
    private boolean showMessage;

    /**
     * Joins each element's "title" with ", " between entries and nothing after the last one; a
     * missing title adds an empty string. For titles A and B the result is "A, B", and a null or
     * empty array gives "".
     */
    private static String joinTitles(JSONArray skills) {
        if (skills == null) return "";

        String result = "";

        for (int i = 0; i < skills.length(); i++) {
            JSONObject obj = skills.optJSONObject(i);
            if (i == skills.length() - 1) {
                result += obj.optString("title", "");
            } else {
                result += obj.optString("title", "") + ", ";
            }
        }

        return result;
    }

    public static ActivityFeed fromJson(String json) {
        ActivityFeed result = new ActivityFeed();

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("data")) {
                result.setItems(SkillsEmployee.listFromJson(jsonObject.optJSONArray("data").toString()));
            }

            // optBoolean gives false when "more" is absent, so a payload without paging info
            // reports no further pages.
            result.setMore(jsonObject.optBoolean("more"));
            result.setShowMessage(jsonObject.optBoolean("showMessage", false));

            if (jsonObject.has("activity_employees")) {
                JSONObject obj = jsonObject.optJSONObject("activity_employees");
                // Replaces any items already set from the top-level "data" array.
                result.setItems(TrainingEmployee.listFromJson(obj.optJSONArray("data").toString()));
                result.setMore(obj.optBoolean("more"));

                // skills stays null unless this nested array exists, so getSkills can return null.
                if (obj.has("skills") && obj.optJSONArray("skills") != null) {
                    result.setSkills(joinTitles(obj.optJSONArray("skills")));
                }
            }

        } catch (Exception e) {
            // Fields set before the failure are kept.
            SchooxUtils.logError(e);
        }

        return result;
    }

    public List<OnboardingEmployee> getItems() {
        return items;
    }

    public String getSkills() {
        return skills;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isMore() {
        return more;
    }

    public void setItems(List<OnboardingEmployee> items) {
        this.items = items;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }
}
