/*
 * Turns a JSON response string into a status code and message read from its nested "data" object.
 * parse returns null for null input or unparsable JSON. When "data" is absent it returns an empty
 * result with status 0 and a null message.
 */
package core.schoox.dashboard.employees.member.course;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseActionResult {

    private int status;
    private String message;

    public CourseActionResult() {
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

    /**
     * Only keys inside "data" are copied. A top-level "status" or "message" is ignored, so
     * {"status":1} yields status 0.
     */
    public static CourseActionResult parse(String result) {
        CourseActionResult status = new CourseActionResult();
        if (result == null) return null;
        try {
            JSONObject obj = new JSONObject(result);

            if (obj.has("data")) {
                obj = obj.getJSONObject("data");

                if (obj.has("status") && obj.optString("status") != null)
                    status.setStatus(obj.optInt("status"));

                if (obj.has("message") && obj.optString("message") != null)
                    status.setMessage(obj.optString("message"));

            }
            return status;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
