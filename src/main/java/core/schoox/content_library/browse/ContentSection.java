/*
 * Builds one titled section of library content from JSON: an id, a title, the list of resources
 * and a flag saying whether the server has more items than it sent. Each entry of the "list" array
 * is turned into a ContentItem2 by ApiParser.parseContentItem, and the resulting list is filled in
 * place. Serializable so sections can be saved in the fragment's state bundle.
 */
package core.schoox.content_library.browse;

import core.schoox.content_library.ContentItem2;
import core.schoox.utils.ApiParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentSection implements Serializable {
    private int id;
    private String title;
    private List<ContentItem2> resources = new ArrayList<>();
    private boolean hasMore;

    public static ContentSection parse(JSONObject json) {
        ContentSection section = new ContentSection();
        section.setId(json.optInt("id", 0));
        // A missing "title" gives an empty string, not null.
        section.setTitle(json.optString("title", ""));

        // Without a "list" array the section keeps its empty resource list.
        JSONArray jItems = json.optJSONArray("list");
        if (jItems != null) {
            for (int i = 0; i < jItems.length(); i++) {
                section.getResources().add(ApiParser.parseContentItem(jItems.optJSONObject(i)));
            }
        }

        // Read from "more"; false when absent.
        section.setHasMore(json.optBoolean("more", false));

        return section;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getId() {
        return id;
    }

    public List<ContentItem2> getResources() {
        return resources;
    }

    public String getTitle() {
        return title;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
