/*
 * Holds an id and title read from JSON; fromJson logs and returns null when either key is missing
 * or of the wrong type, so callers must handle null.
 */
package core.schoox.skillsManualAssessment;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TitledItem implements Serializable {

    private int id;

    private String title;

    public static TitledItem fromJson(JSONObject item) {
        TitledItem newsItem = new TitledItem();

        // Any failure, including a null item, is caught here, so no exception leaves fromJson.
        try {
            newsItem.setId(item.getInt("id"));
            newsItem.setTitle(item.getString("title"));

            return newsItem;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
