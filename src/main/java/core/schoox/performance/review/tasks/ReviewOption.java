/*
 * Holds one selectable review option, made of an id, a name and a disabled flag, built from a JSON
 * object and marked Serializable.
 */
package core.schoox.performance.review.tasks;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class ReviewOption implements Serializable {
    private String id;
    private String name;
    private boolean disabled;

    /**
     * Missing keys give an empty id or name and a disable value of 0, which leaves the option
     * enabled. A null argument throws inside the try, so the method returns null. For example,
     * disable 2 makes isDisabled true, while disable 1 makes it false.
     */
    public static ReviewOption fromJson(JSONObject jsonObject) {
        ReviewOption result = new ReviewOption();
        try {
            result.setId(jsonObject.optString("id", ""));
            result.setName(jsonObject.optString("name", ""));
            result.setDisabled(jsonObject.optInt("disable", 0));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Only the value 2 marks the option as disabled.
    public void setDisabled(int disabled) {
        this.disabled = disabled == 2;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
