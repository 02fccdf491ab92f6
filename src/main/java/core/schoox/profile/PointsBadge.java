/*
 * Holds one badge name and its point value read from a JSON row; a missing "badge" gives an empty
 * string and missing "points" gives 0.
 */
package core.schoox.profile;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class PointsBadge implements Serializable {

    private String badge;
    private long points;

    public static PointsBadge fromJson(JSONObject row) {
        PointsBadge item = new PointsBadge();
        // A failure is logged and the partly filled item is still returned.
        try {
            item.setBadge(row.optString("badge", ""));
            item.setPoints(row.optLong("points", 0));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return item;
    }
    public String getBadge() {
        return badge;
    }

    public long getPoints() {
        return points;
    }

    public void setBadge(String value) {
        badge = value;
    }

    public void setPoints(long value) {
        points = value;
    }
}
