/*
 * Carries a course's reviews and rating figures, parsed from one JSON object: the list of reviews,
 * the user's own rating, the average rating, and the review and rating counts. fromJson builds
 * each review with CourseReview.fromJson and fills the rest through the setters.
 */
package core.schoox.course_card;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseReviewSummary implements Serializable {
    private ArrayList<CourseReview> reviews;
    private boolean hasReviewed;
    private int rating;
    private double ratingAverage;
    private int ratingCount;
    private int reviewCount;

    public CourseReviewSummary() {
        reviews = new ArrayList<>();
    }

    public static CourseReviewSummary fromJson(String response) {
        try {
            CourseReviewSummary courseReviewSummary = new CourseReviewSummary();
            JSONObject jReview = new JSONObject(response);

            // Without an allReviews array the list stays empty, never null.
            JSONArray allReviews = jReview.optJSONArray("allReviews");
            if (allReviews != null) {
                for (int i = 0; i < allReviews.length(); i++) {
                    // Each entry is handed to CourseReview.fromJson as text, and whatever that
                    // returns is added without a check.
                    CourseReview review = CourseReview.fromJson(allReviews.getString(i));
                    courseReviewSummary.getReviews().add(review);
                }
            }
            JSONObject myRating = jReview.optJSONObject("myRating");
            // Without myRating, hasReviewed stays false and rating stays 0; with myRating but no
            // hasReviewed key, hasReviewed defaults to true, and a missing rating gives 0.
            if (myRating != null) {
                courseReviewSummary.setHasReviewed(myRating.optBoolean("hasReviewed", true));
                courseReviewSummary.setRating(myRating.optInt("rating"));
            }
            // A missing ratingAVG gives NaN, org.json's default for optDouble, while missing
            // counts give 0.
            courseReviewSummary.setRatingAverage(jReview.optDouble("ratingAVG"));
            courseReviewSummary.setReviewCount(jReview.optInt("reviewCount"));
            courseReviewSummary.setRatingCount(jReview.optInt("ratingCount"));


            return courseReviewSummary;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<CourseReview> getReviews() {
        return reviews;
    }

    public int getRating() {
        return rating;
    }

    public double getRatingAverage() {
        return ratingAverage;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public boolean hasReviewed() {
        return hasReviewed;
    }

    public void setHasReviewed(boolean hasReviewed) {
        this.hasReviewed = hasReviewed;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRatingAverage(double ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }
}
