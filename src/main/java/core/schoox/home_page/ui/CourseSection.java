/*
 * Models a home-page section of course cards. parse reads the optional "showMore" object into
 * moreTitle and url, derives hasMore from the url, and fills items through CourseItem.parseList.
 * SectionAdapter uses hasMore to add a trailing show-more card, and SectionFragment reads the
 * section's title and type.
 */
package core.schoox.home_page.ui;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseSection extends HomeSection implements Serializable {
    private String url;
    private String moreTitle;
    /**
     * Starts empty, so a section without a "data" array still has a non-null list.
     */
    private List<CourseItem> items = new ArrayList<>();
    private boolean hasMore;

    public static CourseSection parse(String data) {
        if (data == null) {
            return null;
        }

        CourseSection obj = new CourseSection();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optJSONObject("showMore") != null) {
                obj.setMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                obj.setUrl(jsonObject.optJSONObject("showMore").optString("url"));
            }
            // Must follow the showMore block. No showMore, or a url of "", gives false; a
            // non-empty url gives true.
            obj.setHasMore(obj.getUrl() != null && !obj.getUrl().equals(""));
            if(jsonObject.optJSONArray("data") != null) {
                obj.setItems(CourseItem.parseList(jsonObject.optJSONArray("data").toString()));
            }
            return obj;
        } catch (Exception ignored) {
            return null;
        }

    }

    public List<CourseItem> getItems() {
        return items;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Replaces the list reference. An adapter already built keeps the list it was given.
     */
    public void setItems(List<CourseItem> cards) {
        this.items = cards;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMoreTitle(String moreTitle) {
        this.moreTitle = moreTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
