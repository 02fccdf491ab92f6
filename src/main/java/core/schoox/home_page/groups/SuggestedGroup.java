/*
 * Parses a suggested-group entry (id, name, photo, link) from JSON, either singly or as an array,
 * for GroupSummary's suggested list.
 */
package core.schoox.home_page.groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedGroup implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String link;

    /**
     * Returns null for null input or for text that is not a JSON object. Missing keys read as 0
     * for the id and "" for the text fields.
     */
    public static SuggestedGroup fromJson(String jsonStr) {
        if(jsonStr==null) return null;
        SuggestedGroup item = new SuggestedGroup();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            item.setId(jo.optInt("id"));
            item.setName(jo.optString("name"));
            item.setPhoto(jo.optString("photo"));
            item.setLink(jo.optString("link"));
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Input that is not an array yields an empty list. Elements that fromJson rejects are dropped
     * and the order is kept, so [null,{"id":4}] gives only id 4, because the JSON null becomes the
     * text "null", which is not an object.
     */
    public static List<SuggestedGroup> listFromJson(String jsonStr) {
        List<SuggestedGroup> items = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(jsonStr);
            for (int i = 0; i < arr.length(); i++) {
                SuggestedGroup item = SuggestedGroup.fromJson(arr.get(i).toString());
                if(item != null)
                    items.add(item);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
