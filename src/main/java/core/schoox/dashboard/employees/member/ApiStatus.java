/*
 * Turns a JSON response body into a status code and message pair. parse is the only builder here;
 * it returns null for a null body or for text that is not a JSON object, so callers must check for
 * null before reading the fields.
 */
package core.schoox.dashboard.employees.member;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiStatus {
    private int status;
    private String message;

    /**
     * A key that is absent leaves its field at the default, so status stays 0 and message stays
     * null.
     */
    public static ApiStatus parse(String response) {
        ApiStatus status = new ApiStatus();

        if (response == null) {
            return null;
        }

        try {
            JSONObject jObj = new JSONObject(response);

            if (jObj.has("status")) {
                status.setStatus(jObj.optInt("status"));
            }

            if (jObj.has("message") && jObj.optString("message") != null) {
                status.setMessage(jObj.optString("message"));
            }

            // An object with neither key still yields a non-null instance, with status 0 and
            // message null.
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMessage() {
        return message;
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
