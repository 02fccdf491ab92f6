/*
 * Holds one tile as read from JSON: its URL, title, internalUrl kind, icon and supplemental
 * material. fromJsonList parses an array element by element through fromJson. It drops tiles that
 * fail to parse or whose kind is dashboard or report.
 */
package core.schoox.home_page.tiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileItem implements Serializable {

    private String url;

    private String title;

    private String internalUrl;

    private String icon;

    private String supplementalMaterial;

    /**
     * Missing keys read as empty strings through optString, so a parsed tile's getters never
     * return null. The JSON key is spelled suplemental_material. Input that is not a JSON object
     * returns null.
     */
    public static TileItem fromJson(String strOrg) {

        TileItem item = null;
        if (strOrg == null) {
            return null;
        }
        item = new TileItem();
        try {
            JSONObject object = new JSONObject(strOrg);
            item.setUrl(object.optString("url"));
            item.setTitle(object.optString("title"));
            item.setInternalUrl(object.optString("internalUrl"));
            item.setIcon(object.optString("icon"));
            item.setSupplementalMaterial(object.optString("suplemental_material"));
            return item;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each element is reserialized and parsed again by fromJson, so an element that is not an
     * object becomes null and is skipped. An unparsable array yields an empty list.
     */
    public static List<TileItem> fromJsonList(String jsonArray) {
        List<TileItem> tiles = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonArray);

            for (int i = 0; i < array.length(); i++) {
                TileItem item = TileItem.fromJson(array.get(i).toString());
                if (item != null && !item.getInternalUrl().equals("dashboard") && !item.getInternalUrl().equals("report")) {
                    tiles.add(item);
                }
            }
            return tiles;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public String getInternalUrl() {
        return internalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInternalUrl(String internalUrl) {
        this.internalUrl = internalUrl;
    }

    public void setSupplementalMaterial(String supplementalMaterial) {
        this.supplementalMaterial = supplementalMaterial;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
