/*
 * One wall post card read from JSON, made Serializable so it can ride inside a WallSection in a
 * Bundle. fromJson fills each field, using defaults for missing keys. It leaves title and
 * description null when their JSON value is null, and returns null if parsing throws. fromJsonList
 * applies fromJson to each element of an array and keeps only the successes.
 */
package core.schoox.home_page.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPost implements Serializable {

    private int postId;
    private String user;
    private String userPhoto;
    private String moreUrl;
    private String userUrl;
    private String header;
    private String thumb;
    private String title;
    private String description;
    private String timeAdded;
    private boolean hideTitle;
    private boolean hideImage;
    private List<?> attachments = new ArrayList<>();

    public static WallPost fromJson(String json) {
        if (json == null) {
            return null;
        }

        WallPost wallPost = new WallPost();

        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 when postId is missing or not numeric.
            wallPost.setPostId(object.optInt("postId"));
            wallPost.setUser(object.optString("user"));
            wallPost.setUserPhoto(object.optString("userPhoto"));
            wallPost.setMoreUrl(object.optString("moreUrl"));
            wallPost.setUserUrl(object.optString("userUrl"));
            wallPost.setHeader(object.optString("header"));
            wallPost.setTimeAdded(object.optString("timeAdded"));
            // optString gives "" for a missing key, so thumb is never null after fromJson, and
            // WallAdapter calls isEmpty on it directly.
            wallPost.setThumb(object.optString("thumb"));
            // Both hide flags default to false, so a post shows its image and title unless the
            // JSON says otherwise.
            wallPost.setHideTitle(object.optBoolean("hideTitle", false));
            wallPost.setHideImage(object.optBoolean("hideImage", false));

            // For a JSON null, optString returns the text "null", and this check turns it into a
            // null title. {"title":null} leaves the title null, {"title":"Hi"} sets "Hi", and a
            // missing key sets "". The literal string "null" is treated as null too.
            if (!object.optString("title").equals("null")) {
                wallPost.setTitle(object.optString("title"));
            }

            // The same rule applies to the description, which WallAdapter renders as empty text
            // when it is null.
            if (!object.optString("description").equals("null")) {
                wallPost.setDescription(object.optString("description"));
            }
            return wallPost;
        } catch (Exception e) {
            // Returning null lets fromJsonList drop this element instead of failing the whole
            // list.
            return null;
        }
    }

    public static List<WallPost> fromJsonList(String json) {
        List<WallPost> messages = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                Object obj = arr.get(i);
                // Each element goes back to text and through fromJson, so an element that is not
                // an object is skipped. For example, [{"postId":7}, "x"] yields one post with id
                // 7.
                WallPost wallPost = WallPost.fromJson(obj.toString());
                if (wallPost != null) {
                    messages.add(wallPost);
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON array produces an empty list.
            messages = new ArrayList<>();
        }
        return messages;
    }

    public String getDescription() {
        return description;
    }

    public String getHeader() {
        return header;
    }

    public int getPostId() {
        return postId;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isHideImage() {
        return hideImage;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHideImage(boolean hideImage) {
        this.hideImage = hideImage;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTimeAdded(String timeAdded) {
        this.timeAdded = timeAdded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
