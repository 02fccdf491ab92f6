/*
 * Holds the text, image and user name of one course card entry, built from a JSON object by
 * fromJson and made Serializable so it can travel in Bundles or Intents.
 */
package core.schoox.course_card;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class CourseCardItem implements Serializable {

    private String text;
    private String image;
    private String userName;

    /**
     * optString yields an empty string rather than null for a missing key, so a returned item
     * never has null fields; null is returned only when an exception is caught and logged.
     */
    public static CourseCardItem fromJson(JSONObject object) {
        try {

            CourseCardItem item = new CourseCardItem();
            item.setText(object.optString("text"));
            item.setImage(object.optString("image"));
            item.setUserName(object.optString("userName"));

            return item;

        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }

        return null;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
