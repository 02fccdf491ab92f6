/*
 * Parses a home-page groups section: an optional show-more object with a title and url, and a
 * "data" array of group summaries. hasLink is derived from the url and decides whether
 * GroupsAdapter adds its trailing show-more row.
 */
package core.schoox.home_page.groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.schoox.home_page.HomeSection;

import org.json.JSONObject;

public class SectionGroups extends HomeSection implements Serializable {
    private List<GroupSummary> items;
    private String showMoreTitle;
    private String url;
    private boolean hasLink;

    public SectionGroups() {
        // Items start empty, so a section without "data" still gives the adapter a non-null list.
        items = new ArrayList<>();
    }

    public static SectionGroups fromJson(String jsonStr) {
        SectionGroups section;
        if(jsonStr==null) return null;
        section = new SectionGroups();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            if(jo.optJSONObject("showMore")!=null) {
                section.setShowMoreTitle(jo.optJSONObject("showMore").optString("title"));
                section.setUrl(jo.optJSONObject("showMore").optString("url"));
            }
            // True only for a non-empty url. With no showMore object the url stays null, and a
            // showMore object without "url" reads as "", so both cases give false.
            section.setHasLink(section.getUrl()!=null && !section.getUrl().equals(""));
            if(jo.optJSONArray("data")!=null)
                section.setItems(GroupSummary.listFromJson(jo.optJSONArray("data").toString()));
            return section;
        } catch (Exception e) {
            return null;
        }
    }

    public List<GroupSummary> getItems() {
        return items;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasLink() {
        return hasLink;
    }

    public void setItems(List<GroupSummary> items) {
        this.items = items;
    }

    public void setHasLink(boolean hasLink) {
        this.hasLink = hasLink;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
