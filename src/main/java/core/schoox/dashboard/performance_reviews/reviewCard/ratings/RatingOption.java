/*
 * Holds one selectable choice of a rating scale, an integer id and a name; RatingScale.parse
 * builds one per element of its list.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class RatingOption {
    private int id;
    private String name;

    /**
     * The id falls back to 0 when absent, but a missing name throws, which is logged and makes the
     * result null.
     */
    public static RatingOption parse(JSONObject option) {

        RatingOption ratingOption = new RatingOption();

        try {

            ratingOption.setId(option.optInt("id",0));
            ratingOption.setName(option.getString("name"));

            return ratingOption;

        } catch (Exception e) {

            SchooxUtils.logError(e);
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
