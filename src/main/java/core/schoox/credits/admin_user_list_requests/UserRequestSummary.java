/*
 * Holds an immutable summary of one user's requests (total, accepted and pending counts, id, name,
 * photo) parsed from JSON. Being Serializable, it can be stored in a Bundle, which is how the
 * selection is saved.
 */
package core.schoox.credits.admin_user_list_requests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRequestSummary implements Serializable {
    public final long id;
    public final int count;
    public final int acceptedCount;
    public final int pendingCount;
    public final String name;
    public final String photo;

    public UserRequestSummary(int count, int acceptedCount, int pendingCount, long id, String name, String photo) {
        this.count = count;
        this.acceptedCount = acceptedCount;
        this.pendingCount = pendingCount;
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    /**
     * Missing keys become 0 for the counts and the id, and null for the name and the photo.
     */
    public static UserRequestSummary fromJson(JSONObject c) {
        return new UserRequestSummary(
                c.optInt("count", 0),
                c.optInt("count_accepted", 0),
                c.optInt("count_pending", 0),
                c.optLong("id", 0l),
                c.optString("name", null),
                c.optString("photo", null));
    }

    /**
     * Builds one summary per array entry, in array order.
     */
    public static List<UserRequestSummary> listFromJson(JSONArray job) {
        List<UserRequestSummary> list = new ArrayList<>();
        for (int i = 0; i < job.length(); i++) {
            JSONObject c = job.optJSONObject(i);
            list.add(UserRequestSummary.fromJson(c));
        }
        return list;
    }

}
