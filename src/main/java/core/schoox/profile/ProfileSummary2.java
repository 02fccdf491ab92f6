/*
 * Parses a profile summary response into a serializable object for one role. parse takes the role
 * at the given position when the academy has multiple roles, otherwise the first, then reads its
 * activities, its badge set and the user's own badge progress. Any exception is logged and the
 * summary is returned with only the fields set before the failure; the rest stay null or 0.
 */
package core.schoox.profile;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSummary2 implements Serializable {

    private ArrayList<RoleSummary> activities;
    private String badge;
    /**
     * Badges of the role's badge set, in response order; empty when the array is empty.
     */
    private ArrayList<PointsBadge> badges;
    private String setName;
    private long level;
    private long maxLevel;
    private String nextBadge;
    private String photo;
    private long points;
    private long target;

    /**
     * Never returns null. position is ignored unless the academy has multiple roles; an index
     * outside the roles array throws, so nothing gets filled in.
     */
    public static ProfileSummary2 parse(String json, int position) {
        ProfileSummary2 summary = new ProfileSummary2();
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");
            JSONArray roles = data.getJSONArray("roles");
            boolean isAcademy = Application_Schoox.getInstance().getAcademy().hasMultipleRoles();
            JSONObject mainRole = (JSONObject) roles.get(isAcademy ? position : 0);

            ArrayList<RoleSummary> activities = new ArrayList<>();
            // getJSONArray and getJSONObject throw when the key is missing, ending the parse at
            // that point; an empty array gives an empty list.
            JSONArray activitiesArray = mainRole.getJSONArray("activities");
            if (activitiesArray != null && activitiesArray.length() > 0) {
                for (int i = 0; i < activitiesArray.length(); i++) {
                    RoleSummary item = RoleSummary.fromJson(activitiesArray.getJSONObject(i));
                    activities.add(item);
                }
            }
            // activities is set before the badge parsing, so it survives a failure further down.
            summary.setActivities(activities);

            JSONObject info = mainRole.getJSONObject("badges");
            // This writes the setName field, which getName reads.
            summary.setName(info.optString("name", ""));
            ArrayList<PointsBadge> badges = new ArrayList<>();
            JSONArray badgesArray = info.getJSONArray("badges");
            if (badgesArray != null && badgesArray.length() > 0) {
                for (int i = 0; i < badgesArray.length(); i++) {
                    PointsBadge item = PointsBadge.fromJson(badgesArray.getJSONObject(i));
                    badges.add(item);
                }
            }
            summary.setBadges(badges);

            JSONObject myBadge = mainRole.getJSONObject("myBadge");
            // Missing numeric keys read as 0 through optLong.
            summary.setPoints(myBadge.optLong("points"));
            summary.setLevel(myBadge.optLong("level"));
            summary.setMaxLevel(myBadge.optLong("maxLvl"));
            summary.setTarget(myBadge.optLong("target"));
            summary.setBadge(myBadge.optString("badge"));
            // With multiple roles, nextBadge is an object whose "path" is used; otherwise it is
            // read directly as a string.
            if (Application_Schoox.getInstance().getAcademy().hasMultipleRoles()) {
                JSONObject nextBadge = myBadge.optJSONObject("nextBadge");
                // optJSONObject returns null when the key is absent; the next badge is then empty.
                summary.setNextBadge(nextBadge != null ? nextBadge.optString("path", "") : "");
            } else {
                summary.setNextBadge(myBadge.optString("nextBadge", ""));
            }
            // photo is the last field read, so it stays null if anything above fails.
            summary.setPhoto(myBadge.optString("photo"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return summary;
    }

    public ArrayList<RoleSummary> getActivities() {
        return activities;
    }

    public String getBadge() {
        return badge;
    }

    public ArrayList<PointsBadge> getBadges() {
        return badges;
    }

    /**
     * Reads the field named setName, written by setName(String).
     */
    public String getName() {
        return setName;
    }

    public long getLevel() {
        return level;
    }

    public long getMaxLevel() {
        return maxLevel;
    }

    public String getNextBadge() {
        return nextBadge;
    }

    public String getPhoto() {
        return photo;
    }

    public long getPoints() {
        return points;
    }

    public long getTarget() {
        return target;
    }

    public void setActivities(ArrayList<RoleSummary> value) {
        activities = value;
    }

    public void setBadge(String value) {
        badge = value;
    }

    public void setBadges(ArrayList<PointsBadge> value) {
        badges = value;
    }

    public void setName(String value) {
        setName = value;
    }

    public void setLevel(long value) {
        level = value;
    }

    public void setMaxLevel(long value) {
        maxLevel = value;
    }

    public void setNextBadge(String value) {
        nextBadge = value;
    }

    public void setPhoto(String value) {
        photo = value;
    }

    public void setPoints(long value) {
        points = value;
    }

    public void setTarget(long value) {
        target = value;
    }
}
