/*
 * Models a content language by id, code and name, and builds lists of them from a JSON reply.
 */
package core.schoox.content_library;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class Language implements Serializable {
    private String id, code, name;

    /**
     * Missing keys become empty strings through the optString defaults.
     */
    public static Language fromJson(JSONObject jsonObject) {
        Language language = new Language();
        try {
            language.setCode(jsonObject.optString("code", ""));
            language.setId(jsonObject.optString("id", ""));
            language.setName(jsonObject.optString("name", ""));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return language;
    }

    /**
     * Reads the array at data.languages. If either key is missing, the exception is logged and an
     * empty list is returned. If an entry fails partway through, the loop stops and the languages
     * already added are returned.
     */
    public static ArrayList<Language> parseLanguages(JSONObject jsonObject) {
        ArrayList<Language> languages = new ArrayList();
        try {
            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("languages");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    languages.add(fromJson(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return languages;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
