/*
 * Holds one store's name and rank string as parsed from JSON. parseList walks a JSON array and
 * hands each element to parse, where a missing name or rank becomes an empty string.
 */
package core.schoox.career_path.choose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreRank implements Serializable {
    
    private int id;
    private String name;
    private String rank;

    /**
     * Returns null for null or unparseable input; a missing id becomes 0.
     */
    private static StoreRank parse(String json) {

        if (json == null)
            return null;

        StoreRank storeRank = new StoreRank();
        try {
            JSONObject jo = new JSONObject(json);
            storeRank.setId(jo.optInt("id"));
            storeRank.setName(jo.optString("name", ""));
            storeRank.setRank(jo.optString("rank", ""));

            return storeRank;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A JSONException ends the loop and returns whatever was parsed so far, so text that is not a
     * JSON array gives an empty list.
     */
    public static List<StoreRank> parseList(String json) {
        List<StoreRank> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                list.add(StoreRank.parse(jo.toString()));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
