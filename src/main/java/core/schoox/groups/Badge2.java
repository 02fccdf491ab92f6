/*
 * Holds one badge's display and award data, filled by one of two static factories that read
 * different JSON shapes. fromJson reads a flat badge object with award counts, award flags and
 * button flags. fromDataJson reads the nested data.badge object and fills only the description,
 * title, revoke flag, awarder and thumb. The fields it skips keep their defaults: 0 for counts,
 * false for flags and null for ownerType.
 */
package core.schoox.groups;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge2 implements Serializable {
    private int numOfAwards, numOfAwardsByUser, awardable;
    private boolean alreadyAwarded, canAwarded, hasEarnedThisBadge, showAwardButton, showRevokeButton;
    private String ownerType, thumb, description, title, awardedBy;

    public static Badge2 fromJson(JSONObject o) throws JSONException {
        Badge2 b = new Badge2();
        b.setNumOfAwards(o.optInt("NumOfAwards", 0));
        b.setNumOfAwardsByUser(o.optInt("NumOfAwardsByUser", 0));
        // The flag is true only when the key holds a JSON object. A missing key, or one holding a
        // boolean or string, gives false because optJSONObject returns null for anything that is
        // not an object.
        b.setAlreadyAwarded(o.optJSONObject("alreadyAwarded") != null);
        b.setDescription(o.optString("description", ""));
        b.setOwnerType(o.optString("ownerType", ""));
        b.setThumb(o.optString("thumb", ""));
        b.setTitle(o.optString("title", ""));
        // Uses the same object-presence test as alreadyAwarded.
        b.setHasEarnedThisBadge(o.optJSONObject("hasEarnedThisBadge") != null);
        // The only required key: a missing or non-numeric "awardable" throws JSONException and the
        // whole parse fails. Every other key falls back to a default.
        b.setAwardable(o.getInt("awardable"));
        b.setCanAwarded(o.optBoolean("canAwarded", false));
        b.setShowAwardButton(o.optBoolean("showAwardButton", false));
        b.setShowRevokeButton(o.optBoolean("showRevokeButton", false));
        return b;
    }

    public static Badge2 fromDataJson(JSONObject o) throws JSONException {
        Badge2 b = new Badge2();
        // Throws JSONException if "data" or "data.badge" is missing or is not an object.
        JSONObject badgeInfo = o.getJSONObject("data").getJSONObject("badge");
        b.setDescription(badgeInfo.optString("description", ""));
        b.setTitle(badgeInfo.optString("title", ""));
        // This shape uses other key names: showRevoke fills the revoke flag, image fills thumb and
        // by fills awardedBy.
        b.setShowRevokeButton(badgeInfo.optBoolean("showRevoke", false));
        b.setAwardedBy(badgeInfo.optString("by", ""));
        b.setThumb(badgeInfo.optString("image", ""));

        return b;
    }

    public void setShowRevokeButton(boolean showRevokeButton) {
        this.showRevokeButton = showRevokeButton;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAwardedBy() {
        return awardedBy;
    }

    public String getDescription() {
        return description;
    }

    public int getNumOfAwards() {
        return numOfAwards;
    }

    public int getNumOfAwardsByUser() {
        return numOfAwardsByUser;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean getShowAwardButton() {
        return showAwardButton;
    }

    public boolean getShowRevokeButton() {
        return showRevokeButton;
    }

    public void setAlreadyAwarded(boolean alreadyAwarded) {
        this.alreadyAwarded = alreadyAwarded;
    }

    public void setAwardable(int awardable) {
        this.awardable = awardable;
    }

    public void setAwardedBy(String awardedBy) {
        this.awardedBy = awardedBy;
    }

    public void setCanAwarded(boolean canAwarded) {
        this.canAwarded = canAwarded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasEarnedThisBadge(boolean hasEarnedThisBadge) {
        this.hasEarnedThisBadge = hasEarnedThisBadge;
    }

    public void setNumOfAwards(int numOfAwards) {
        this.numOfAwards = numOfAwards;
    }

    public void setNumOfAwardsByUser(int numOfAwardsByUser) {
        this.numOfAwardsByUser = numOfAwardsByUser;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setShowAwardButton(boolean showAwardButton) {
        this.showAwardButton = showAwardButton;
    }
}
