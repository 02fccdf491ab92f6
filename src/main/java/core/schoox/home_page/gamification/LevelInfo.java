/*
 * Builds a serializable level record from a JSON object, reading an id, an image, a title, a level
 * and a total, with getters for the text fields.
 */
package core.schoox.home_page.gamification;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelInfo implements Serializable {
    private long id;
    private String img;
    private String title;
    private String lvl;
    private String total;

    /**
     * Returns null for a null object. Missing keys fall back to 0 for the id and to empty strings
     * for the text fields, so {"id":5} gives id 5 with img, title, lvl and total all "". Any
     * exception while filling the record is logged, and null is returned instead.
     */
    public static LevelInfo fromJson(JSONObject jo) {
        if (jo == null) return null;
        LevelInfo item = new LevelInfo();
        try {
            item.setId(jo.optLong("id", 0L));
            item.setImg(jo.optString("img", ""));
            item.setTitle(jo.optString("title", ""));
            item.setLvl(jo.optString("lvl", ""));
            item.setTotal(jo.optString("total", ""));
            return item;
        } catch(Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public String getImg() {
        return img;
    }

    public String getLvl() {
        return lvl;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLvl(String lvl) {
        this.lvl = lvl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
