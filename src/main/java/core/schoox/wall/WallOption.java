/*
 * Pairs an id with a title for one selectable option; WallBrands.parse builds one through fromJson
 * for each brand entry.
 */
package core.schoox.wall;

import java.io.Serializable;

import org.json.JSONObject;

public class WallOption implements Serializable {
    private long id;
    private String title;

    WallOption(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Missing keys give id 0 and an empty title instead of throwing.
     */
    public static WallOption fromJson(JSONObject jsonObject) {
        return new WallOption(jsonObject.optLong("id", 0),
                jsonObject.optString("title", ""));
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
