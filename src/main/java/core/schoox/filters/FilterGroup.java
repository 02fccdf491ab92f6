/*
 * Holds one filter group (an id, a display name, a type, two refresh flags and its options) parsed
 * from server JSON or built on the client, and turns a map of selected attribute values back into
 * the option objects it names. fromJson reads each option through FilterOption.fromJson.
 * buildSelectedOptions walks the groups, matching the sorting group by the sortBy and sort values
 * and every other group by the value stored under its id. Where an option carries a sub-type,
 * sub_type_id narrows the match.
 */
package core.schoox.filters;

import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterGroup implements Serializable {
    private String id;
    private String name;
    /**
     * When set, a new selection in this group makes the sorting dialog fetch fresh filter
     * settings.
     */
    private boolean refresh;
    private boolean refreshCategories;
    /**
     * A type of "sorting" marks the group whose options are matched by sort field and direction
     * rather than by the group id.
     */
    private String type;
    private ArrayList<FilterOption> options;

    /**
     * Missing scalar keys fall back to "" or false, but a missing or non-array "options" key
     * throws, so the error is logged and null is returned instead of a partial group.
     */
    public static FilterGroup fromJson(JSONObject json) {
        FilterGroup group = new FilterGroup();
        try {
            group.setId(json.optString("id", ""));
            group.setType(json.optString("type", ""));
            group.setRefresh(json.optBoolean("refresh", false));
            group.setRefreshCategories(json.optBoolean("refreshCategories", false));
            group.setName(json.optString("name", ""));

            ArrayList<FilterOption> options = new ArrayList<>();
            JSONArray array = json.getJSONArray("options");
            for (int i = 0; i < array.length(); i++) {
                options.add(FilterOption.fromJson(array.getJSONObject(i)));
            }
            group.setOptions(options);

            return group;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }

    public boolean isRefreshCategories() {
        return refreshCategories;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    // A group built on the client: its key is the attribute it sets, its title the name shown
    public void setKey(String key) {
        this.id = key;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setOptions(ArrayList<FilterOption> options) {
        this.options = options;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setRefreshCategories(boolean refreshCategories) {
        this.refreshCategories = refreshCategories;
    }

    // The selected sort option, if any, is placed first
    public static ArrayList<FilterOption> buildSelectedOptions(HashMap<String, String> filterAttributes, ArrayList<FilterGroup> filterGroups) {
        ArrayList<FilterOption> selectedOptions = new ArrayList<>();

        for (FilterGroup group : filterGroups) {
            if ("sorting".equalsIgnoreCase(group.getType())) {
                for (FilterOption option : group.getOptions()) {
                    // Each matching sort option is inserted at index 0, so with more than one
                    // match the later match comes first.
                    if (option.getId().equalsIgnoreCase(filterAttributes.get("sortBy")) &&
                            option.getOrder().equalsIgnoreCase(filterAttributes.get("sort"))) {
                        selectedOptions.add(0, option);
                    }
                }
            } else {
                String selectedId = filterAttributes.get(group.getId());
                for (FilterOption option : group.getOptions()) {
                    // An option with a sub-type must also match sub_type_id when that key is
                    // present; without the key it matches on its id alone. Example: with status=2
                    // and sub_type_id=5, options (2, sub 5) and (2, sub 6) yield only the first.
                    if (!StringUtils.isNullOrEmpty(option.getSubTypeId()) &&
                            filterAttributes.containsKey("sub_type_id")) {
                        if (option.getId().equalsIgnoreCase(selectedId)) {
                            String selectedSubTypeId = filterAttributes.get("sub_type_id");
                            if (option.getSubTypeId().equalsIgnoreCase(selectedSubTypeId)) {
                                selectedOptions.add(option);
                            }
                        }
                    } else if (option.getId().equalsIgnoreCase(selectedId)) {
                        selectedOptions.add(option);
                    }
                }
            }
        }

        return selectedOptions;
    }

    public static ArrayList<FilterOption> getSelectedOptions(HashMap<String, String> filterAttributes, ArrayList<FilterGroup> filterGroups) {
        return buildSelectedOptions(filterAttributes, filterGroups);
    }
}
