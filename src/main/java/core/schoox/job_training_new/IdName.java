/*
 * Holds an integer id with a display name. fromJson reads one from a JSON object text, and
 * fromJsonList reads a JSON array text by reserializing each element and passing it to fromJson.
 * Two instances with the same id count as one entry in hash-based sets and maps, whatever their
 * names.
 */
package core.schoox.job_training_new;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class IdName implements Serializable {

    private int id;
    private String name;

    public IdName() {
    }

    /**
     * Returns null for null input and for text that is not a JSON object, since the parse error is
     * caught. A missing id leaves 0 and a missing name leaves null.
     */
    public static IdName fromJson(String json) {
        if (json == null) return null;
        IdName idName = new IdName();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("id")) {
                idName.setId(jsonObject.optInt("id"));
            }

            if (jsonObject.has("name")) {
                if (jsonObject.optString("name") != null) {
                    idName.setName(jsonObject.optString("name"));
                }
            }

        } catch (Exception e) {
            return null;
        }
        return idName;
    }


    /**
     * A non-object element makes getJSONObject throw. The loop then stops, the error is logged,
     * and the entries read before that element are returned.
     */
    public static ArrayList<IdName> fromJsonList(String json) {
        ArrayList<IdName> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0, len = arr.length(); i < len; i++) {
                list.add(fromJson(arr.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return list;
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Names are ignored here, so two entries with the same id and different names are equal. A
     * non-IdName argument raises ClassCastException, which is caught and gives false. hashCode is
     * derived from id only.
     */
    @Override
    public boolean equals(Object o) {
        try {
            IdName IdName = (IdName) o;
            return IdName != null && id == ((IdName) o).getId();
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }



}
