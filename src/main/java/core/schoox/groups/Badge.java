/*
 * Badge holds one badge record parsed from JSON: id, title, image URL and details are required,
 * while select and opacity are optional and fall back to defaults. fromJsonArray builds a list by
 * passing each array element through fromJson in array order.
 */
package core.schoox.groups;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Badge implements Serializable {

    private int id;
    private String title;
    private String urlImage;
    private String details;
    private String select;
    private boolean opacity;

    /**
     * Required keys are read with getInt and getString. A missing or mistyped id, title, urlImage
     * or details throws JSONException to the caller, so no partly filled badge is returned.
     */
    public static Badge fromJson(JSONObject json) throws JSONException{
        Badge badge = new Badge();
        badge.setId(json.getInt("id"));
        badge.setTitle(json.getString("title"));
        badge.setUrlImage(json.getString("urlImage"));
        badge.setDetails(json.getString("details"));
        // A missing select becomes an empty string and a missing opacity becomes false, so these
        // two keys never cause a failure.
        badge.setSelect(json.optString("select",""));
        badge.setOpacity(json.optBoolean("opacity",false));
        return badge;
    }
    /**
     * One bad element aborts the whole list with JSONException. An empty array gives an empty
     * list.
     */
    public static ArrayList<Badge> fromJsonArray(JSONArray jsonArray) throws JSONException{
        ArrayList<Badge> badges = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
           badges.add(Badge.fromJson(jsonArray.getJSONObject(i)));
        }
        return badges;
    }

    public String getDetails() {
        return details;
    }

    public int getId() {
        return id;
    }

    public boolean isOpacity() {
        return opacity;
    }

    public String getSelect() {
        return select;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpacity(boolean opacity) {
        this.opacity = opacity;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
