/*
 * Reply model for one fetched section: section stays null when the reply has no section object,
 * and message falls back to an empty string.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class SectionResponse extends ApiModel {
    private String message;
    private Section section;

    public String getMessage() {
        return message;
    }

    public Section getSection() {
        return section;
    }

    public SectionResponse(JSONObject json) {
        super(json);
        JSONObject jsonObject = json.optJSONObject("section");
        if (null != jsonObject) {
            section = new Section(jsonObject);
        }
        message = json.optString("message", "");
    }

    public SectionResponse() {
    }
}
