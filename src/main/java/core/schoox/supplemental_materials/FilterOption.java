/*
 * Holds one filter choice, an id and a display name, parsed from JSON. fromJsonArray walks the
 * array and builds each entry through fromJson, which fills missing keys with empty strings. A
 * null array yields an empty list. An element that is not a JSON object makes the whole call
 * return null, so callers must check for null as well as emptiness.
 */
package core.schoox.supplemental_materials;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterOption implements Serializable {

    private String id;
    private String name;

    public static FilterOption fromJson(JSONObject obj) {
        FilterOption filterOption = new FilterOption();
        try {
            filterOption.setId(obj.optString("id", ""));
            filterOption.setName(obj.optString("name", ""));

        } catch (Exception ex) {
            SchooxUtils.logError(ex);
            return null;
        }
        return filterOption;
    }

    public static ArrayList<FilterOption> fromJsonArray(JSONArray array)
    {
        ArrayList<FilterOption> filterOptions = new ArrayList<FilterOption>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++)
                {
                    // fromJson can return null, and that value is added as it is.
                    filterOptions.add(fromJson(array.getJSONObject(i)));
                }
            }
            catch (Exception ex)
            {
                SchooxUtils.logError(ex);
                return null;
            }
        }
        return filterOptions;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
