/*
 * Wraps one server reply as an integer status, a message and a model built by reflection from the
 * reply's data object. parse finds the class's JSONObject constructor; when the class is null or
 * that constructor throws, the error is printed and data stays null while status and message are
 * still read.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class ApiResponse<D extends ApiModel> {
    private final int status;
    private final D data;
    private final String message;

    public ApiResponse(int status, D data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <D extends ApiModel> ApiResponse<D> parse(JSONObject json, Class<D> clazz) {
        D data = null;
        try {
            // The model is built through its JSONObject constructor; any failure leaves the data empty.
            data = clazz.getConstructor(new Class[]{JSONObject.class}).newInstance(json.optJSONObject("data"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Status falls back to 0 and message to null when their keys are missing.
        return new ApiResponse<>(json.optInt("status", 0), data, json.optString("message", null));
    }

    public D getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
