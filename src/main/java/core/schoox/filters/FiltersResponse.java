/*
 * Parses the filter-settings API response into its message, type, current selection values and
 * filter groups. The full form also reads createGoal, organizational and selectedUser.
 * parseFullResponse reads values from data.values, while parseFiltersResponse reads them from
 * data.filters.values and then reconciles them with the returned groups through
 * buildDefaultSelection. Both log and return null when parsing throws, for example on a missing
 * required object or array or text that is not JSON.
 */
package core.schoox.filters;

import core.schoox.goalListing.GoalUser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiltersResponse implements Serializable {
    private String message;
    private String type;
    /**
     * Set only by parseFullResponse from filters.organizational; hasOrganizeFilters returns the
     * same flag.
     */
    private boolean organizational;
    private boolean createGoal;
    private SearchFilter values;
    private ArrayList<FilterGroup> filters;
    private GoalUser selectedUser;

    public static FiltersResponse parseFullResponse(String jsonStr) {
        FiltersResponse response = new FiltersResponse();
        try {
            JSONObject root = new JSONObject(jsonStr);
            response.setMessage(root.optString("message", ""));

            JSONObject data = new JSONObject(jsonStr).getJSONObject("data");

            response.setType(data.optString("type", ""));

            JSONObject settings = data.getJSONObject("settings");
            response.setCreateGoal(settings.optBoolean("createGoal", false));

            // Here values is required: a missing data.values object throws and the whole parse
            // returns null.
            response.setValues(SearchFilter.fromJson(data.getJSONObject("values")));

            JSONObject filters = data.getJSONObject("filters");
            JSONArray list = filters.getJSONArray("list");

            // Groups keep the order of the response list; the sorting dialog reorders them later.
            ArrayList<FilterGroup> groups = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                groups.add(FilterGroup.fromJson(list.getJSONObject(i)));
            }
            response.setFilters(groups);

            response.setOrganizational(filters.optBoolean("organizational", false));
            // optJSONObject yields null when selectedUser is absent, and that null is passed on to
            // GoalUser.fromJson.
            response.setSelectedUser(GoalUser.fromJson(filters.optJSONObject("selectedUser")));

            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }


    public static FiltersResponse parseFiltersResponse(String jsonStr) {
        FiltersResponse response = new FiltersResponse();
        try {
            JSONObject root = new JSONObject(jsonStr);
            response.setMessage(root.optString("message", ""));

            JSONObject data = new JSONObject(jsonStr).getJSONObject("data");

            response.setType(data.optString("type", ""));

            JSONObject filters = data.getJSONObject("filters");

            // Unlike the full form, values comes from inside the filters object and is optional,
            // read with optJSONObject.
            response.setValues(SearchFilter.fromJson(filters.optJSONObject("values")));

            JSONArray list = filters.getJSONArray("list");

            ArrayList<FilterGroup> groups = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                groups.add(FilterGroup.fromJson(list.getJSONObject(i)));
            }
            response.setFilters(groups);

            // Replaces the returned selection with one that only names options present in the new
            // groups; skipped when no values object was built.
            if (response.getValues() != null)
                response.getValues().setAttributes(buildDefaultSelection(response.getFilters(),
                        response.getValues().getAttributes()));


            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    // Keeps selected values that are still offered, otherwise falls back to each group's first option
    private static HashMap<String, String> buildDefaultSelection(ArrayList<FilterGroup> groups, HashMap<String, String> selectedValues) {
        // With no groups or no selection the input map is returned as is, possibly null.
        if (groups == null || groups.isEmpty() || selectedValues == null)
            return selectedValues;

        HashMap<String, String> defaultSelection = new HashMap<>();
        for (FilterGroup group : groups) {

            // The sort group is covered by the sortBy and sort entries copied at the end, and
            // groups without options have no fallback to offer.
            if ("sort".equalsIgnoreCase(group.getId()))
                continue;

            if (group.getOptions().isEmpty())
                continue;

            if (selectedValues.containsKey(group.getId())) {
                boolean matchFound = false;

                for (FilterOption option : group.getOptions()) {
                    if (option.getId().equalsIgnoreCase(selectedValues.get(group.getId()))) {
                        matchFound = true;
                        defaultSelection.put(group.getId(), selectedValues.get(group.getId()));

                        // The current sub_type_id is carried over only when the matched option has
                        // that same sub-type.
                        if (!StringUtils.isNullOrEmpty(option.getSubTypeId()) && option.getSubTypeId().equalsIgnoreCase(selectedValues.get("sub_type_id")))
                            defaultSelection.put("sub_type_id", selectedValues.get("sub_type_id"));
                    }
                }

                if (!matchFound) {
                    defaultSelection.put(group.getId(), group.getOptions().get(0).getId());

                    if (!StringUtils.isNullOrEmpty(group.getOptions().get(0).getSubTypeId()) && group.getOptions().get(0).getSubTypeId().equalsIgnoreCase(selectedValues.get("sub_type_id")))
                        defaultSelection.put("sub_type_id", group.getOptions().get(0).getSubTypeId());
                }

            } else {
                defaultSelection.put(group.getId(), group.getOptions().get(0).getId());

                if (!StringUtils.isNullOrEmpty(group.getOptions().get(0).getSubTypeId()) && group.getOptions().get(0).getSubTypeId().equalsIgnoreCase(selectedValues.get("sub_type_id")))
                    defaultSelection.put("sub_type_id", group.getOptions().get(0).getSubTypeId());
            }
        }

        // Sort settings pass through unchanged, as null values when absent, and any other key not
        // tied to a group is dropped. Example: a status group with options a and b and a selection
        // {status=c, sortBy=name, sort=ASC, x=1} gives {status=a, sortBy=name, sort=ASC}.
        defaultSelection.put("sortBy", selectedValues.get("sortBy"));
        defaultSelection.put("sort", selectedValues.get("sort"));

        return defaultSelection;
    }

    public ArrayList<FilterGroup> getFilters() {
        return filters;
    }

    public SearchFilter getValues() {
        return values;
    }

    public boolean isOrganizational() {
        return organizational;
    }

    public void setCreateGoal(boolean createGoal) {
        this.createGoal = createGoal;
    }

    public void setFilters(ArrayList<FilterGroup> filters) {
        this.filters = filters;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrganizational(boolean organizational) {
        this.organizational = organizational;
    }

    public void setSelectedUser(GoalUser selectedUser) {
        this.selectedUser = selectedUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValues(SearchFilter values) {
        this.values = values;
    }

    /**
     * Alias accessors over the same values and filters fields as getValues and getFilters.
     */
    public SearchFilter getSearchFilter() {
        return values;
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        this.values = searchFilter;
    }

    public ArrayList<FilterGroup> getFilterGroups() {
        return filters;
    }

    // The organisation filters (type, above unit, unit, job) are offered on this screen
    public boolean hasOrganizeFilters() {
        return organizational;
    }
}
