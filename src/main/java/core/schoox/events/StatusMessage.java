/*
 * Parses the outcome of an action, a message and a numeric status, from a JSON string.
 */
package core.schoox.events;

import java.io.Serializable;

import org.json.JSONObject;

public class StatusMessage implements Serializable {

    private String message;
    private int status;

    public StatusMessage() {
    }

    /**
     * Returns null for null or unparsable input. Absent keys leave message null and status 0.
     * optInt converts present values, so a status that is not a number also becomes 0.
     */
    public static StatusMessage fromJson(String statusMessage) {
        if (statusMessage == null)
            return null;

        StatusMessage statusMessageObj = new StatusMessage();
        try {
            JSONObject obj = new JSONObject(statusMessage);
            if (obj.has("message"))
                statusMessageObj.setMessage(obj.optString("message"));
            if (obj.has("status"))
                statusMessageObj.setStatus(obj.optInt("status"));
        } catch (Exception e) {
            return null;
        }
        return statusMessageObj;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    /** 1 when the action was done. */
    public int getStatus() {
        return status;
    }
}
