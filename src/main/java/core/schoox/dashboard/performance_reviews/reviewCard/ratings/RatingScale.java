/*
 * Describes the scale a review is rated on, read from JSON by parse: its type, an optional star
 * maximum, whether zero is allowed and its list of RatingOption entries. ReviewRating.parse builds
 * one from its nested rating object.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingScale {
    /**
     * At most one of percent, stars and custom is true; a type matching none of the three leaves
     * all of them false.
     */
    private boolean percent;
    private boolean stars;
    private boolean custom;
    /**
     * Stays 0 when the JSON has no maxStars key.
     */
    private int maxStars;
    private boolean zeroAllowed;
    private ArrayList<RatingOption> list;

    public static RatingScale parse(JSONObject scale) {

        RatingScale ratingScale = new RatingScale();

        try {

            String type = scale.getString("type");
            if (scale.has("maxStars"))
                ratingScale.setMaxStars(scale.getInt("maxStars"));
            // Matching ignores case: type "Stars" gives stars true and the other two flags false.
            ratingScale.setPercent(type.equalsIgnoreCase("percent"));
            ratingScale.setStars(type.equalsIgnoreCase("stars"));
            ratingScale.setCustom(type.equalsIgnoreCase("custom"));
            ratingScale.zeroAllowed = scale.optBoolean("zeroAllowed", false);

            ArrayList<RatingOption> list = new ArrayList<>();
            JSONArray itemsArray = scale.getJSONArray("list");

            // An option that fails to parse is added as a null entry, while a missing type or
            // list, or a non-object element, makes the whole scale null.
            for (int i = 0; i < itemsArray.length(); i++)
                list.add(RatingOption.parse(itemsArray.getJSONObject(i)));
            ratingScale.setList(list);

            return ratingScale;

        } catch (Exception e) {

            SchooxUtils.logError(e);
            return null;
        }
    }

    public int getMaxStars() {
        return maxStars;
    }

    public ArrayList<RatingOption> getList() {
        return list;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isPercent() {
        return percent;
    }

    public boolean isStars() {
        return stars;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public void setStars(boolean stars) {
        this.stars = stars;
    }

    public void setMaxStars(int maxStars) {
        this.maxStars = maxStars;
    }

    public void setList(ArrayList<RatingOption> list) {
        this.list = list;
    }

    /** Whether the scale has a 0 option (set by the server as "zeroAllowed"). */
    public boolean isZeroAllowed() {
        return zeroAllowed;
    }
}
