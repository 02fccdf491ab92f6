/*
 * Parses a progress-update response body into status, message and progress, and attaches the index
 * supplied by the caller. Curriculum types 3, 8 and 9 read the message from "alert", and their
 * progress is 0 when absent. All other types read "message". A null body or malformed JSON returns
 * null instead of a partial object.
 */
package core.schoox.dashboard.employees.member.curriculum;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressResponse {
    private int status;
    private String message;
    private int index;
    private int progress;

    public static ProgressResponse parse(String responseBody, int index, int curriculumType) {
        ProgressResponse resp = new ProgressResponse();
        JSONObject root;

        if (responseBody == null)
            return null;

        // Types 3, 8 and 9 take the else branch; the two branches differ only in the message key
        // and the explicit progress default.
        if ((curriculumType != 3) && (curriculumType != 8) && (curriculumType != 9)) {
            try {
                root = new JSONObject(responseBody);

                if (root.has("status")) {
                    resp.setStatus(root.optInt("status"));
                }
                if (root.has("message") && (root.optString("message") != null)) {
                    resp.setMessage(root.optString("message"));
                }
                // optInt gives 0 when progress is present but not numeric.
                if (root.has("progress") && (root.optString("progress") != null)) {
                    resp.setProgress(root.optInt("progress"));
                }
                // index comes from the caller, not the body, and is set only once parsing has
                // succeeded.
                resp.setIndex(index);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                root = new JSONObject(responseBody);

                if (root.has("status")) {
                    resp.setStatus(root.optInt("status"));
                }
                if (root.has("alert") && (root.optString("alert") != null)) {
                    resp.setMessage(root.optString("alert"));
                }
                if (root.has("progress")) {
                    resp.setProgress(root.optInt("progress"));
                } else {
                    // Equivalent to the field default 0, which the first branch relies on
                    // implicitly.
                    resp.setProgress(0);
                }
                resp.setIndex(index);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return resp;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getIndex() {
        return index;
    }

    public int getProgress() {
        return progress;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
