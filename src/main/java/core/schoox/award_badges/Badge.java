/*
 * Holds one badge (id, image URL and name) as built from a badge-list JSON element.
 */
package core.schoox.award_badges;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Badge implements Serializable {

    /**
     * A missing id becomes -1. A missing photo or name becomes an empty string through optString,
     * which BadgeAdapter treats as having no image. Null is returned only if reading throws.
     */
    public static Badge fromJson(JSONObject jsonObject) {
        Badge badge = new Badge();
        try {
            badge.setId(jsonObject.optLong("id", -1L));
            badge.setPhoto(jsonObject.optString("photo"));
            badge.setName(jsonObject.optString("name"));
            return badge;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }
    private long id;
    private String photo;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
