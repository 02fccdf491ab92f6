/*
 * Turns the JSON of a wall section into a list of posts plus an optional "show more" title and
 * URL. hasUrl is derived from the URL being non-empty, and WallFragment uses it to decide whether
 * to show the button. The method returns null for null input, and null if parsing throws.
 */
package core.schoox.home_page.viewmodel;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WallSection extends HomeSection implements Serializable {

    /**
     * Starts as an empty list, so a section without "data" has no posts rather than a null list.
     */
    private List<WallPost> posts = new ArrayList<>();
    private String moreTitle;
    private boolean hasUrl;
    private String moreUrl;

    public static WallSection fromJson(String json) {
        if (json == null) {
            return null;
        }

        WallSection wallSection = new WallSection();

        try {
            JSONObject object = new JSONObject(json);
            if (object.optJSONObject("showMore") != null) {
                wallSection.setMoreTitle(object.optJSONObject("showMore").optString("title"));
                wallSection.setMoreUrl(object.optJSONObject("showMore").optString("url"));
            }

            // Set after "showMore" is read. Without "showMore", moreUrl stays null and hasUrl is
            // false. With "showMore" but no url, optString gives "" and hasUrl is also false.
            // {"showMore":{"title":"All","url":"x"}} makes it true.
            wallSection.setHasUrl(wallSection.getMoreUrl() != null && !wallSection.getMoreUrl().equals(""));

            if (object.optJSONArray("data") != null) {
                // The array is turned back into text and parsed again by WallPost.fromJsonList,
                // which drops elements it cannot read.
                wallSection.setPosts(WallPost.fromJsonList(object.optJSONArray("data").toString()));
            }

            return wallSection;
        } catch (Exception e) {
            // On any failure no partial section is returned. Callers get null instead.
            return null;
        }
    }

    public List<WallPost> getPosts() {
        return posts;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public boolean isHasUrl() {
        return hasUrl;
    }

    public void setPosts(List<WallPost> posts) {
        this.posts = posts;
    }

    public void setHasUrl(boolean hasUrl) {
        this.hasUrl = hasUrl;
    }

    public void setMoreTitle(String moreTitle) {
        this.moreTitle = moreTitle;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
