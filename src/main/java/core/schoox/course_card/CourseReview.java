/*
 * Turns one review's JSON text into a serializable value object that screens read through getters.
 * fromJson reads every field with org.json's opt methods, so a missing or mistyped key leaves 0,
 * false or an empty string and only text that is not a JSON object throws JSONException. The
 * viewer's rights arrive as flags from the server and are stored unchanged. hasReply is not read
 * from the JSON: it is set from whether a "reply" object is present, and that object becomes an
 * immutable Reply.
 */
package core.schoox.course_card;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One review of a course, with the rights the viewer has on it and the instructor's reply.
 */
public class CourseReview implements Serializable {
    private long id;
    private long userId;
    private String userName;
    private String image;
    /**
     * Kept as the text the server sent; no date parsing happens here.
     */
    private String when;
    /**
     * 0 when the key is missing or not a number.
     */
    private int rating;
    private String text;
    private boolean canDelete;
    private boolean canReply;
    /**
     * After fromJson this is true exactly when reply is non-null.
     */
    private boolean hasReply;
    private boolean canEditReply;
    private boolean canDeleteReply;
    /**
     * Null when the JSON had no "reply" object.
     */
    private Reply reply;

    public static CourseReview fromJson(String json) throws JSONException {
        JSONObject jReview = new JSONObject(json);
        CourseReview review = new CourseReview();
        review.id = jReview.optLong("id");
        review.userId = jReview.optLong("userId");
        review.userName = jReview.optString("userName");
        review.image = jReview.optString("image");
        review.when = jReview.optString("when");
        review.rating = jReview.optInt("rating");
        review.text = jReview.optString("text");
        review.canDelete = jReview.optBoolean("canDelete");
        review.canReply = jReview.optBoolean("canReply");
        review.canEditReply = jReview.optBoolean("canEditReply");
        review.canDeleteReply = jReview.optBoolean("canDeleteReply");
        // optJSONObject gives null both when the key is absent and when its value is not an
        // object, so "reply": null or "reply": "" both leave the review without a reply.
        JSONObject jReply = jReview.optJSONObject("reply");
        review.hasReply = jReply != null;
        if (jReply != null) {
            // The reply's picture is read from "avatar", while the review's own picture comes from
            // "image"; missing reply fields become empty strings.
            review.reply = new Reply(jReply.optString("avatar"), jReply.optString("userName"), jReply.optString("when"), jReply.optString("text"));
        }
        return review;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getImage() {
        return image;
    }

    public String getWhen() {
        return when;
    }

    public int getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanReply() {
        return canReply;
    }

    public boolean isHasReply() {
        return hasReply;
    }

    public boolean isCanEditReply() {
        return canEditReply;
    }

    public boolean isCanDeleteReply() {
        return canDeleteReply;
    }

    public Reply getReply() {
        return reply;
    }

    /** The reply to a review. */
    public static class Reply implements Serializable {
        private final String avatar;
        private final String userName;
        private final String when;
        private final String text;

        public Reply(String avatar, String userName, String when, String text) {
            this.avatar = avatar;
            this.userName = userName;
            this.when = when;
            this.text = text;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public String getWhen() {
            return when;
        }

        public String getText() {
            return text;
        }
    }
}
