/*
 * Turns a server reply string into a status code and message for the save tasks below, returning
 * null when the reply is absent or is not valid JSON.
 */
package core.schoox.performance.review.tasks;

import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionResponse {
    private String message;
    private int status;

    public static ActionResponse parse(String jsonString) {
        ActionResponse result = new ActionResponse();
        try {
            // A null reply yields null rather than an empty response, so callers can treat it as
            // failure; a missing status reads as 0 and a missing message as an empty string.
            if(jsonString == null){
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);

            result.setStatus(jsonObject.optInt("status"));
            result.setMessage(jsonObject.optString("message", ""));
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
