package core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas;

import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewRating;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The performance areas of one review: the rating settings and, per area, its name, description
 * and the rating and review given so far.
 */
public class PerformanceAreasResponse {

    private ReviewRating settings;
    private ArrayList<Area> areas = new ArrayList<>();

    /** One performance area of the review. */
    public static class Area {
        private int id;
        private String name;
        private String description;
        private int rating = -1;
        private String review = "";

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        /** The chosen rating option's id; -1 when none is chosen. */
        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }
    }

    /**
     * Expects data.settings and data.areas.list ("id", "name", "description", "rating",
     * "review"). Bad JSON or a missing key is logged and gives null.
     */
    public static PerformanceAreasResponse parse(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            PerformanceAreasResponse response = new PerformanceAreasResponse();
            response.settings = ReviewRating.parse(data.getJSONObject("settings"));
            JSONArray list = data.getJSONObject("areas").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Area area = new Area();
                area.id = item.optInt("id");
                area.name = item.optString("name", "");
                area.description = item.optString("description", "");
                String rating = item.optString("rating", "");
                area.rating = rating.isEmpty() || rating.equals("null") ? -1 : item.optInt("rating", -1);
                area.review = item.optString("review", "");
                if (area.review.equals("null"))
                    area.review = "";
                response.areas.add(area);
            }
            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ReviewRating getSettings() {
        return settings;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }
}
