/*
 * Turns a groups response into a list of MetricsGroup objects plus a flag telling whether more
 * pages exist. parse reads the array at data.groups.data and builds each entry with
 * MetricsGroup.parse. It then reads "more" from the same groups object, defaulting to false.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsResult {

    private ArrayList<MetricsGroup> groups = new ArrayList<>();
    private boolean more;

    /**
     * Returns null if the data or groups object or the array is missing, or if any entry throws,
     * so callers must check for null. An empty array gives an empty list and "more" is still read.
     */
    public static GroupsResult parse(JSONObject response) {
        GroupsResult result = new GroupsResult();
        try {
            JSONObject groupsObject = response.getJSONObject("data").getJSONObject("groups");
            JSONArray groups = groupsObject.getJSONArray("data");
            ArrayList<MetricsGroup> groupsList = new ArrayList<>();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject groupObj = groups.getJSONObject(i);
                MetricsGroup group = MetricsGroup.parse(groupObj);
                groupsList.add(group);
            }
            result.setGroups(groupsList);
            result.setMore(groupsObject.optBoolean("more", false));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public ArrayList<MetricsGroup> getGroups() {
        return groups;
    }

    public boolean isMore() {
        return more;
    }

    public void setGroups(ArrayList<MetricsGroup> groups) {
        this.groups = groups;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
