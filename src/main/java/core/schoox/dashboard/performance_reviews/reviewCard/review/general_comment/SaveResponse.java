/*
 * Wraps the numeric status of a save reply; the comment screen treats status 1 as success.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SaveResponse implements Serializable {
    private int status;

    /**
     * A reply without status gives 0, which the screen reports as an error. Malformed JSON is
     * logged, and null is returned.
     */
    public static SaveResponse parse(String json) {
        SaveResponse response = new SaveResponse();
        try {
            JSONObject jObj = new JSONObject(json);
            response.setStatus(jObj.optInt("status", 0));
            return response;
        } catch(Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
