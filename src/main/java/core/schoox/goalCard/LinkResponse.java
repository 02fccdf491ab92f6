/*
 * Parses a reply that carries a single goal link at data.link, plus a top-level status and
 * message. Status defaults to 0 and message to an empty string when absent.
 */
package core.schoox.goalCard;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.goalListing.GoalLink;
import core.schoox.utils.SchooxUtils;

public class LinkResponse implements Serializable {

    private int status;
    private GoalLink link;
    private String message;

    public static LinkResponse fromJson(String jsonString) {
        LinkResponse response = new LinkResponse();
        try {
            JSONObject rootJson = new JSONObject(jsonString);
            response.setStatus(rootJson.optInt("status", 0));
            // A missing data or link object throws here, and after logging the whole response
            // becomes null.
            response.setLink(GoalLink.fromJson(rootJson.getJSONObject("data").getJSONObject("link")));
            response.setMessage(rootJson.optString("message", ""));

            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public GoalLink getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }

    public void setLink(GoalLink link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
