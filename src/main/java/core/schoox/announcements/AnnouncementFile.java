/*
 * Parses announcement file records, each an id, a file value and a name, from single JSON objects
 * or from a JSON array string.
 */
package core.schoox.announcements;

import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementFile implements Serializable {
    private long id;
    private String file;
    private String name;

    /**
     * Null input gives null; absent keys give id 0 and empty strings.
     */
    public static AnnouncementFile fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AnnouncementFile file = new AnnouncementFile();
        try {
            file.setFile(jsonObject.optString("file", ""));
            file.setId(jsonObject.optLong("id", 0));
            file.setName(jsonObject.optString("name", ""));
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    /**
     * Input that StringUtils.isNullOrEmpty flags gives an empty list without parsing. Any parse
     * failure, such as a non-array string or a non-object element, is logged and returns an empty
     * list, discarding entries read before it; for example [{"id":1},5] yields [] rather than one
     * file.
     */
    public static ArrayList<AnnouncementFile> listFromJson(String jsonString) {

        if (StringUtils.isNullOrEmpty(jsonString)) {
            return new ArrayList<>();
        }

        ArrayList<AnnouncementFile> result = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(AnnouncementFile.fromJson(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
        return result;
    }

    public String getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
