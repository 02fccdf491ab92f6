/*
 * Holds one reviewer's id, photo, name, role and a caller-given type, built from JSON by parse,
 * and implements Serializable.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewerInfo implements Serializable {
    private String id;
    /**
     * Photo and name start as empty strings, while id, role and type start as null.
     */
    private String photo = "";
    private String name = "";
    private String role;
    private String type;


    /**
     * All three JSON fields are optional and fall back to empty strings, so an absent field yields
     * "" rather than a failure; type comes from the caller, and role is not read, so it stays null
     * unless setRole is called.
     */
    public static ReviewerInfo parse(JSONObject reviewer, String type) {

        ReviewerInfo reviewerInfo = new ReviewerInfo();

        try {

            reviewerInfo.setId(reviewer.optString("id",""));
            reviewerInfo.setPhoto(reviewer.optString("photo",""));
            reviewerInfo.setName(reviewer.optString("name",""));
            reviewerInfo.setType(type);

            return reviewerInfo;

        } catch (Exception e) {

            SchooxUtils.logError(e);
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRole() {
        return role;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setType(String type) {
        this.type = type;
    }
}
