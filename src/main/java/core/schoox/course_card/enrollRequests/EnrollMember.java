/*
 * Immutable serializable record of one member who can be enrolled, holding an id, name parts, a
 * display name and a photo; parseMembers turns the "members" array of a JSON response into a list
 * of these, in array order.
 */
package core.schoox.course_card.enrollRequests;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrollMember implements Serializable {
    public final long id;
    public final String firstName;
    public final String lastName;
    public final String fullName;
    public final String photo;

    public EnrollMember(long id, String firstName, String lastName, String fullName, String photo) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.photo = photo;

    }

    public static ArrayList<EnrollMember> parseMembers(JSONObject result) {
        JSONArray array = result.optJSONArray("members");
        ArrayList<EnrollMember> items = new ArrayList<>();
        // Missing keys fall back to the org.json defaults: 0 for the id and an empty string for
        // each text field.
        for (int i = 0; i < array.length(); i++) {
            JSONObject tempObject = array.optJSONObject(i);
            items.add(new EnrollMember(tempObject.optInt("id"), tempObject.optString("firstname"), tempObject.optString("lastname"), tempObject.optString("fullname"), tempObject.optString("photo")));
        }

        return items;

    }
}
