/*
 * Holds one compact goal entry. fromJson creates one for each element of the goals array that
 * GoalListingContent parses, and that class returns them through getGoals and getCascadedGoals.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Goal2 implements Serializable {
    private long id;
    private String title;
    private String orgNodeTitle;
    private String orgNodeLabel;
    private String photo;
    private boolean cascaded;
    private long progress;

    /**
     * Absent keys default to 0, "" or false. An exception, such as a null argument, is logged and
     * gives null, which GoalListingContent still adds to its list.
     */
    public static Goal2 fromJson(JSONObject json) {
        Goal2 goal = new Goal2();
        try {
            goal.setId(json.optLong("id", 0));
            goal.setTitle(json.optString("title", ""));
            goal.setOrgNodeTitle(json.optString("orgNodeTitle", ""));
            goal.setPhoto(json.optString("photo", ""));
            goal.setCascaded(json.optBoolean("cascaded", false));
            // Unlike Assignee, where a missing progress reads as -1, a goal without "progress"
            // reports 0, so a missing value and a real zero look alike.
            goal.setProgress(json.optLong("progress", 0));
            goal.setOrgNodeLabel(json.optString("orgNodeLabel", ""));
            return goal;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getOrgNodeLabel() {
        return orgNodeLabel;
    }

    public String getOrgNodeTitle() {
        return orgNodeTitle;
    }

    public long getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public void setCascaded(boolean cascaded) {
        this.cascaded = cascaded;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrgNodeLabel(String orgNodeLabel) {
        this.orgNodeLabel = orgNodeLabel;
    }

    public void setOrgNodeTitle(String orgNodeTitle) {
        this.orgNodeTitle = orgNodeTitle;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
