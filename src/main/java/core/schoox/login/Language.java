/*
 * A Serializable language entry built from server JSON and read back by its id and name.
 */
package core.schoox.login;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language implements Serializable {

    private int id;
    private String name;
    private String abbr;
    private String flag;

    /**
     * Parses entries in order and stops at the first element that is not a JSON object, returning
     * those parsed before it; for example, [obj, 5, obj] yields one Language.
     */
    static ArrayList<Language> listFromJson(JSONArray list) {
        ArrayList<Language> languages = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            try {
                languages.add(fromJson(list.getJSONObject(i)));
            } catch (JSONException e) {
                break;
            }
        }

        return languages;
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string rather than failing.
     */
    private static Language fromJson(JSONObject json) {
        Language obj = new Language();
        obj.setId(json.optInt("id"));
        obj.setName(json.optString("name"));
        obj.setAbbr(json.optString("abbr"));
        obj.setFlag(json.optString("flag"));
        return obj;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
