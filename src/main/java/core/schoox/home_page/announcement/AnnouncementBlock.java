/*
 * Parses the announcement home block from its JSON section. The optional "showMore" object
 * supplies a title and a url, and the "data" array is parsed through Announcement.parseList. parse
 * returns null for null input and for text that does not parse as a JSON object.
 */
package core.schoox.home_page.announcement;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Announcement home block: its items plus an optional show-more link, whose title is stored by
 * setShowMoreTitle.
 */
public class AnnouncementBlock extends HomeSection implements Serializable {
    private List<Announcement> items;
    private String showMoreTitle, link;
    private boolean showMore;

    /**
     * items starts empty, so getItems is not null when "data" is missing or is not an array.
     */
    public AnnouncementBlock() {
        items = new ArrayList<>();
    }
   public static AnnouncementBlock parse(String input){
       if (input == null)
           return null;
       AnnouncementBlock announcement = new AnnouncementBlock();
       try {
           JSONObject obj = new JSONObject(input);
           if (obj.optJSONObject("showMore") != null){
               announcement.setShowMoreTitle(obj.optJSONObject("showMore").optString("title"));
               announcement.setUrl(obj.optJSONObject("showMore").optString("url"));
           }
           // showMore is true only for a non-empty url. {"showMore":{"title":"All","url":""}}
           // keeps the title but gives false, and with no "showMore" object link stays null, which
           // also gives false.
           announcement.setShowMore((announcement.getUrl() != null && !announcement.getUrl().equals("")));
           if (obj.optJSONArray("data") != null){
               announcement.setItems(Announcement.parseList(obj.optJSONArray("data").toString()));
           }
           return announcement;
       }catch (Exception e){}

       return null;
    }

    public List<Announcement> getItems() {
        return items;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    /**
     * getUrl and setUrl read and write the field named link.
     */
    public String getUrl() {
        return link;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setItems(List<Announcement> items) {
        this.items = items;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String title) {
        this.showMoreTitle = title;
    }

    public void setUrl(String url) {
        this.link = url;
    }
}
