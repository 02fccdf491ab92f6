/*
 * Holds a career's id and name parsed from JSON. listFromJson reads the "careers" array and passes
 * each element through fromJson, dropping the entries that come back null. Two comparators sort
 * careers by name, ignoring case, in either direction.
 */
package core.schoox.dashboard.employees;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Career item.
 */
public class Career {

    private int careerId;
    private String name;


    /**
     * Parses the career from json.
     *
     * @param json the json string with the career.
     * @return the Career object.
     */
    public static Career fromJson(String json) {
        // A null input returns null; in any other case, a parse failure also returns null, and
        // listFromJson skips those entries.
        Career catalogItem = new Career();
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing "id" leaves careerId at 0, and a missing "name" leaves name null.
            if (jsonObject.has("id")) {
                catalogItem.setCareerId(jsonObject.optInt("id"));
            }
            if (jsonObject.has("name") && jsonObject.optString("name") != null) {
                catalogItem.setName(jsonObject.optString("name"));
            }

            return catalogItem;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing "careers" array gives an empty list; a JSON error is logged and also gives an
     * empty list.
     */
    public static List<Career> listFromJson(String json) {
        List<Career> instructorList = new ArrayList<Career>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("careers");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Career ins = Career.fromJson(jsonArray.get(i).toString());
                    if (ins != null)
                        instructorList.add(ins);
                }
            }

            return instructorList;
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<Career>();
        }
    }

    /**
     * Both comparators call getName on each side, so every Career being sorted needs a non-null
     * name; fromJson leaves it null when the key is absent.
     */
    public static final Comparator<Career> NAME_DESCENDING = new Comparator<Career>() {
        @Override
        public int compare(Career c1, Career c2) {
            return c2.getName().compareToIgnoreCase(c1.getName());
        }
    };

    public static final Comparator<Career> NAME_ASCENDING = new Comparator<Career>() {
        @Override
        public int compare(Career c1, Career c2) {
            return c1.getName().compareToIgnoreCase(c2.getName());
        }
    };

    public int getCareerId() {
        return careerId;
    }

    public void setCareerId(int careerId) {
        this.careerId = careerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
