/*
 * Parses a goals response body into its rating settings and its list of goals. It reads
 * data.settings through ReviewRating.parse and builds one Goal per entry of data.goals.list. Any
 * exception along the way is logged and the whole result is null, never a partial response.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewRating;
import core.schoox.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalsResponse {
    private ReviewRating settings;
    private ArrayList<Goal> goals;

    public static GoalsResponse parse(String json) {
        GoalsResponse response = new GoalsResponse();
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");

            JSONObject settingsJson = data.getJSONObject("settings");
            response.setSettings(ReviewRating.parse(settingsJson));

            ArrayList<Goal> goals = new ArrayList<>();
            JSONArray goalsList = data.getJSONObject("goals").getJSONArray("list");

            for (int i = 0; i < goalsList.length(); i++) {
                JSONObject goalJson = goalsList.getJSONObject(i);
                // Goal.fromJson returns null for an entry without a user object, and that null is
                // added as it is, so the list keeps one element per JSON entry.
                goals.add(Goal.fromJson(goalJson));
            }

            response.setGoals(goals);
            return response;

        } catch (Exception e) {
            CommonUtils.logError(e);
            return null;
        }
    }

    public ArrayList<Goal> getGoals() {
        return goals;
    }

    public ReviewRating getSettings() {
        return settings;
    }

    public void setGoals(ArrayList<Goal> goals) {
        this.goals = goals;
    }

    public void setSettings(ReviewRating settings) {
        this.settings = settings;
    }
}
