/*
 * Parses attachment records, each holding a file path, a file name and an original value, from
 * server JSON, either one object at a time or from a whole JSON array string.
 */
package core.schoox.announcements;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementAttachment implements Serializable {
    private String filename;
    private String filepath;
    private String original;

    /**
     * Null input gives null; missing keys become empty strings, because in org.json optString
     * without a default returns "".
     */
    public static AnnouncementAttachment fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AnnouncementAttachment attachment = new AnnouncementAttachment();
        try {
            attachment.setFilepath(jsonObject.optString("filepath"));
            attachment.setFilename(jsonObject.optString("filename"));
            attachment.setOriginal(jsonObject.optString("original"));
        } catch (Exception e) {
            return null;
        }
        return attachment;
    }

    /**
     * Null or empty input gives an empty list. A string that is not a JSON array, or an element
     * that is not an object, is logged and also gives an empty list, so one bad element drops
     * every attachment already parsed.
     */
    public static ArrayList<AnnouncementAttachment> listFromJson(String jsonString) {
        if (jsonString == null || "".equalsIgnoreCase(jsonString)) {
            return new ArrayList<>();
        }
        ArrayList<AnnouncementAttachment> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                AnnouncementAttachment attachment = AnnouncementAttachment.fromJson(jsonArray.getJSONObject(i));
                result.add(attachment);
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
        return result;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getOriginal() {
        return original;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

}
