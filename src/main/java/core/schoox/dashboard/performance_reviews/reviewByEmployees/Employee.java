/*
 * Holds one employee entry of a review list, built from a JSON object by fromJson and read through
 * getters. The fragment hands the photo, name, id and roles on to the next screen. fromJson needs
 * id, name, photo, disable and roles. A missing or mistyped field, or a role that fails to parse,
 * is logged and yields null instead of a partly filled object.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import core.schoox.performance.review.tasks.ReviewOption;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Employee implements Serializable {

    private long id;
    private boolean active;
    private String name;
    private ArrayList<ReviewOption> roles = new ArrayList<>();
    private String photoUrl;

    private Employee() {

    }

    public static Employee fromJson(JSONObject json) {
        Employee e = new Employee();
        try {
            e.setId(json.getLong("id"));
            e.setName(json.getString("name"));
            e.setPhoto(json.getString("photo"));
            // Only a disable value of exactly 2 marks the employee inactive; 0, 1 or any other
            // integer leaves them active.
            int disableType = json.getInt("disable");
            e.setActive(disableType != 2);

            JSONArray ja = json.getJSONArray("roles");
            ArrayList<ReviewOption> roles = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Roles keep the order of the JSON array.
                roles.add(ReviewOption.fromJson(jo));
            }
            e.setRoles(roles);
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
            e = null;
        }
        return e;
    }

    public ArrayList<ReviewOption> getRoles() {
        return roles;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photoUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setRoles(ArrayList<ReviewOption> roles) {
        this.roles = roles;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
