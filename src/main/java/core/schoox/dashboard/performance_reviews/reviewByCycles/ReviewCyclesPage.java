/*
 * Parses one response of a review list into cycles, a "more" flag and optional profile options.
 * The list sits under "data" in either an "instances" or a "cycles" object, each holding "list"
 * and "more". Any parse failure is logged and yields null, which ReviewCyclesFragment treats like
 * a network error.
 */
package core.schoox.dashboard.performance_reviews.reviewByCycles;

import core.schoox.filters.FilterOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewCyclesPage {

    private ArrayList<ReviewCycle> cycles = new ArrayList<>();
    private ArrayList<FilterOption> profiles = new ArrayList<>();
    private boolean hasMore;

    public static ReviewCyclesPage parse(String data) {
        ReviewCyclesPage page = new ReviewCyclesPage();
        try {
            JSONObject pageObj = new JSONObject(data).getJSONObject("data");
            JSONArray array;
            // "instances" is checked first; without it, a missing "cycles" object throws and the
            // whole page becomes null.
            if (pageObj.has("instances")) {
                JSONObject instances = pageObj.getJSONObject("instances");
                array = instances.getJSONArray("list");
                page.setHasMore(instances.optBoolean("more", false));
            } else {
                JSONObject cycles = pageObj.getJSONObject("cycles");
                array = cycles.getJSONArray("list");
                page.setHasMore(cycles.optBoolean("more", false));
            }
            ArrayList<ReviewCycle> itemList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.getJSONObject(i);
                // Each entry goes through ReviewCycle.fromJson, and the items keep the server's
                // order.
                ReviewCycle item = ReviewCycle.fromJson(itemObj);
                itemList.add(item);
            }
            page.setCycles(itemList);

            // Without "profiles", the default empty list stays, so getProfiles never returns null
            // for a parsed page.
            if (pageObj.has("profiles")) {
                JSONArray profileJson = pageObj.getJSONArray("profiles");
                ArrayList<FilterOption> profileList = new ArrayList<>();
                for (int i = 0; i < profileJson.length(); i++) {
                    JSONObject profileObj = profileJson.getJSONObject(i);
                    profileList.add(FilterOption.fromJson(profileObj));
                }
                page.setProfiles(profileList);
            }
            return page;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ArrayList<FilterOption> getProfiles() {
        return profiles;
    }

    public ArrayList<ReviewCycle> getCycles() {
        return cycles;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setProfiles(ArrayList<FilterOption> profiles) {
        this.profiles = profiles;
    }

    public void setCycles(ArrayList<ReviewCycle> cycles) {
        this.cycles = cycles;
    }
}
