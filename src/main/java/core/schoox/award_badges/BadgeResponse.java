/*
 * Parses a badge-list reply string into a list of Badge, reading "next" with a default of 0.
 */
package core.schoox.award_badges;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeResponse implements Serializable {
    private List<Badge> badges;

    private int next;

    /**
     * A missing "badges" array, or input that is not valid JSON, throws; the error is logged and
     * null is returned. An empty array leaves badges null, which the activity treats as no
     * results.
     */
    public static BadgeResponse parse(String response) {
        BadgeResponse badgeResponse = new BadgeResponse();
        try {
            JSONObject jsonObject = new JSONObject(response);
            badgeResponse.setNext(jsonObject.optInt("next", 0));
            JSONArray badgesArray =  jsonObject.getJSONArray("badges");
            if (badgesArray != null && badgesArray.length() > 0) {
                List<Badge> badges = new ArrayList<>();
                for (int i = 0; i < badgesArray.length(); i++) {
                    // Each element is parsed again from its string form. An element that is not an
                    // object makes the whole parse return null.
                    JSONObject json = new JSONObject(badgesArray.get(i).toString());
                    Badge badge = Badge.fromJson(json);
                    badges.add(badge);
                }
                badgeResponse.setBadges(badges);
            }
            return badgeResponse;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        return null;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }

    public void setNext(int next) {
        this.next = next;
    }
}
