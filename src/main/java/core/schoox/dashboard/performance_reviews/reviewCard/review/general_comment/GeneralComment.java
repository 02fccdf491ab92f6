/*
 * Holds a general comment's text and its read-only flag, built from a JSON reply by parse and read
 * by the comment screen to fill and lock its input.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GeneralComment implements Serializable {
    private String globalReview;
    private boolean readOnly;

    /**
     * Reads the nested data object, where globalReview defaults to an empty string and readOnly
     * defaults to true when the settings lack it. Any exception, such as a missing data or
     * settings object, is logged and null is returned rather than a partial object.
     */
    public static GeneralComment parse(String json) {
        GeneralComment response = new GeneralComment();
        try {
            JSONObject jObj = new JSONObject(json).getJSONObject("data");
            response.setGlobalReview(jObj.optString("globalReview", ""));
            JSONObject settingsObj = jObj.getJSONObject("settings");
            if (settingsObj != null) {
                response.setReadOnly(settingsObj.optBoolean("readOnly", true));
            }
            return response;
        } catch(Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public String getGlobalReview() {
        return globalReview;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setGlobalReview(String globalReview) {
        this.globalReview = globalReview;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
