/*
 * Turns a raw response string into one page of goals. It reads data.items, maps each element of
 * its data array through GoalDetail.fromJson, and keeps the listing, type and more values beside
 * the list. hasMore reads the same more flag as isMore.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalListingPage implements Serializable {
    private String listing;
    private String type;
    private ArrayList<GoalDetail> goals;
    private boolean more;

    /**
     * If any level of data.items.data is missing, or the text is not JSON, the error is logged and
     * the whole page is null.
     */
    public static GoalListingPage fromJson(String value) {
        GoalListingPage goalListingPage = new GoalListingPage();
        try {
            JSONObject json = new JSONObject(value);
            JSONObject dataJson = json.getJSONObject("data");
            JSONObject itemsJson = dataJson.getJSONObject("items");
            goalListingPage.setListing(itemsJson.optString("listing", ""));
            goalListingPage.setMore(itemsJson.optBoolean("more", false));
            goalListingPage.setType(itemsJson.optString("type", ""));
            ArrayList<GoalDetail> goalDetails = new ArrayList<>();
            JSONArray goalsJsonArray = itemsJson.getJSONArray("data");
            for (int i = 0; i < goalsJsonArray.length(); i++) {
                // A goal without a user object comes back null from GoalDetail.fromJson and is
                // added as null, keeping list positions aligned with the JSON array.
                GoalDetail goalDetail = GoalDetail.fromJson(goalsJsonArray.getJSONObject(i));
                goalDetails.add(goalDetail);
            }
            goalListingPage.setGoals(goalDetails);
            return goalListingPage;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public ArrayList<GoalDetail> getGoals() {
        return goals;
    }

    public boolean isMore() {
        return more;
    }

    public void setGoals(ArrayList<GoalDetail> goals) {
        this.goals = goals;
    }

    public void setListing(String listing) {
        this.listing = listing;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean hasMore() {
        return isMore();
    }
}
