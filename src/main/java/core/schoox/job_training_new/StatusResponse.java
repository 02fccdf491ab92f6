/*
 * Turns a JSON reply body into a status holder tagged with the caller's code. It returns null for
 * null input or unparseable JSON, and leaves status at 0 when the key is absent.
 */
package core.schoox.job_training_new;

import org.json.JSONObject;

public class StatusResponse {

    private int status;
    private int code;


    public static StatusResponse parse(String data, int code) {
        if (data == null) return null;

        StatusResponse result = new StatusResponse();

        // The code is set before parsing, but a JSON failure still discards the object and returns
        // null.
        result.setCode(code);


        try {
            JSONObject jsonObj = new JSONObject(data);

            if (jsonObj.has("status"))
                result.setStatus(jsonObj.optInt("status", 0));

        } catch (Exception e) {
            return null;
        }

        return result;

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
