/*
 * Holds a serializable title and text pair, built by parse from a JSON object string.
 */
package core.schoox.course_card;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TitledText implements Serializable {
    private String title;
    private String text;
    /**
     * A missing title becomes an empty string through optString. A missing text key or malformed
     * JSON throws JSONException, which is printed, and null is returned. A non-string text such as
     * the number 5 becomes "5".
     */
    public static TitledText parse(String object) {
        try {
            JSONObject obj = new JSONObject(object);
            TitledText result = new TitledText();
            result.setTitle(obj.optString("title"));
            result.setText(obj.get("text").toString());
            return result;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    public String getText() {
        return text;
    }
    public String getTitle() {
        return title;
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
