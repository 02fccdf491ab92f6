/*
 * Parses a single announcement, or a JSON array of them, into serializable records with date,
 * message, flags and attachments. parseList uses parse on each element and keeps only the ones
 * that succeed.
 */
package core.schoox.home_page.announcement;

import core.schoox.announcements.AnnouncementAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement implements Serializable{
    private int id;
    private String date;
    private String announcement;
    private String message;
    private String url;
    private boolean priority;
    private boolean important;
    private ArrayList<AnnouncementAttachment> attachments;

    public static Announcement parse(String json){
        if (json == null) {
            return null;
        }
        Announcement response = new Announcement();
        try {
            JSONObject object = new JSONObject(json);
            response.setId(object.optInt("id"));
            // The key check and the "null" text check both leave date unset (null). The adapter
            // relies on this to hide the date view.
            if (object.has("date") && !object.optString("date").equals("null")){
                response.setDate(object.optString("date"));
            }
            // Unlike date and message, announcement and url become an empty string when missing.
            response.setAnnouncement(object.optString("announcement"));
            if (object.has("message") && !object.optString("message").equals("null")){
                response.setMessage(object.optString("message"));
            }

            response.setUrl(object.optString("url"));
            response.setPriority(object.optBoolean("priority",false));
            // The JSON key is "isImportant"; both flags default to false when absent.
            response.setImportant(object.optBoolean("isImportant",false));
            // The raw text of "attachments" is passed on, and it is an empty string when the key
            // is missing; the result depends on AnnouncementAttachment.listFromJson.
            response.setAttachments(AnnouncementAttachment.listFromJson(object.optString("attachments")));
            return response;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Always returns a list. A malformed array gives an empty list, and elements that fail parse
     * are skipped, so [{"id":1}, 5] yields one announcement.
     */
    public static List<Announcement> parseList(String json) {
        List<Announcement> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and parsed again; a non-object element
                // such as a number fails in parse and comes back null.
                Announcement item = parse(array.get(i).toString());
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            result = new ArrayList<>();
        }
        return result;
    }
    public ArrayList<AnnouncementAttachment> getAttachments() {
        return attachments;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public boolean isImportant() {
        return important;
    }


    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setAttachments(ArrayList<AnnouncementAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
