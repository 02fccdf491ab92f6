/*
 * Pairs a read-only flag with the RatingScale a review is rated on, both read from JSON by parse.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class ReviewRating {
    private boolean readOnly;
    private RatingScale rating;

    public static ReviewRating parse(JSONObject review) {

        ReviewRating reviewRating = new ReviewRating();

        try {

            reviewRating.setReadOnly(review.getBoolean("readOnly"));
            // A missing readOnly or rating key makes the result null, but a rating object that
            // RatingScale.parse rejects is stored as a null rating on an otherwise valid result.
            reviewRating.setRating(RatingScale.parse(review.getJSONObject("rating")));

            return reviewRating;

        } catch (Exception e) {

            SchooxUtils.logError(e);
            return null;
        }
    }

    public RatingScale getRating() {
        return rating;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setRating(RatingScale rating) {
        this.rating = rating;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
