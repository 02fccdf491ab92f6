/*
 * Holds one link attached to a goal, built by fromJson for each element of the links array in
 * GoalListingContent; getUrl reads the same link string as getLink.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoalLink implements Serializable {
    private String attachedId;
    private String link;
    private boolean canEdit;

    /**
     * A missing link or attachedId becomes "" and a missing canEdit becomes false. Only an
     * exception, such as a null argument, leads to logging and a null result.
     */
    public static GoalLink fromJson(JSONObject json) {
        GoalLink goalLink = new GoalLink();
        try {
            goalLink.setAttachedId(json.optString("attachedId", ""));
            goalLink.setLink(json.optString("link", ""));
            goalLink.setCanEdit(json.optBoolean("canEdit", false));
            return goalLink;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public String getAttachedId() {
        return attachedId;
    }

    public String getLink() {
        return link;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setAttachedId(String attachedId) {
        this.attachedId = attachedId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrl() {
        return getLink();
    }
}
