/*
 * Models a home-page section of content entries parsed from one JSON object. An optional
 * "showMore" object supplies the link title and URL, and the "data" array is handed to
 * ContentItem.parseList. hasMore is derived from that URL, so callers read the flag rather than
 * testing the URL themselves.
 */
package core.schoox.home_page.model;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContentSection extends HomeSection implements Serializable {
    /**
     * Starts empty, so a section without a "data" array still returns a non-null list.
     */
    private List<ContentItem> items = new ArrayList<>();
    private String moreTitle;
    private boolean hasMore;
    private String moreUrl;

    public static ContentSection parseSection(String data) {
        if (data == null) {
            return null;
        }

        ContentSection obj = new ContentSection();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.optJSONObject("showMore") != null) {
                obj.setMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                obj.setMoreUrl(jsonObject.optJSONObject("showMore").optString("url"));
            }
            // Must run after the showMore block so it sees the URL. With showMore absent or
            // {"url":""} the flag is false; with any non-empty url it is true.
            obj.setHasMore(obj.getMoreUrl() != null && !obj.getMoreUrl().equals(""));
            if(jsonObject.optJSONArray("data") != null) {
                obj.setItems(ContentItem.parseList(jsonObject.optJSONArray("data").toString()));
            }
            return obj;
        } catch (Exception ignored) {
            // Any exception returns null for the whole section rather than a partly filled one.
            return null;
        }

    }

    public List<ContentItem> getItems() {
        return items;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setItems(List<ContentItem> items) {
        this.items = items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMoreTitle(String moreTitle) {
        this.moreTitle = moreTitle;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
