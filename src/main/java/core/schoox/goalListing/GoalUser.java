/*
 * Holds the user attached to a GoalDetail, read by fromJson from the nested user object with the
 * same keys and defaults as the matching Assignee fields.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoalUser implements Serializable {
    private long id;
    private String name;
    private String firstName;
    private String lastName;
    private String image;

    /**
     * Missing keys give 0 or "", so every field is set. An exception, such as a null argument, is
     * logged and returns null, though GoalDetail only calls this after getJSONObject has produced
     * a non-null object.
     */
    public static GoalUser fromJson(JSONObject json) {
        GoalUser goalUser = new GoalUser();
        try {
            goalUser.setId(json.optLong("id", 0));
            goalUser.setName(json.optString("name", ""));
            goalUser.setFirstName(json.optString("firstname", ""));
            goalUser.setLastName(json.optString("lastname", ""));
            goalUser.setImage(json.optString("image", ""));
            return goalUser;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
