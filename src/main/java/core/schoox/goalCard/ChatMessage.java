/*
 * Holds one chat message and builds it from a JSON object. fromJson fills each text field with an
 * empty string and the private flag with false when the key is missing, so callers get non-null
 * text to display.
 */
package core.schoox.goalCard;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.goalListing.GoalUser;
import core.schoox.utils.SchooxUtils;

public class ChatMessage implements Serializable {

    private String id;
    private String to;
    private String date;
    private String text;
    private GoalUser user;
    private boolean isPrivate;

    public static ChatMessage fromJson(JSONObject jsonObject) {
        ChatMessage message = new ChatMessage();

        try {
            message.setId(jsonObject.optString("id", ""));
            message.setTo(jsonObject.optString("to", ""));
            message.setDate(jsonObject.optString("date", ""));
            message.setText(jsonObject.optString("text", ""));
            message.setPrivate(jsonObject.optBoolean("private", false));
            // The user is parsed in its own try, so a missing or malformed "user" object is only
            // logged and the message is still returned with a null user.
            try {
                message.setUser(GoalUser.fromJson(jsonObject.getJSONObject("user")));
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
        } catch (Exception e) {
            // Any other failure yields null instead of a partly filled message, so lists built
            // from these may hold null entries.
            SchooxUtils.logError(e);
            return null;
        }

        return message;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getTo() {
        return to;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUser(GoalUser user) {
        this.user = user;
    }
}
