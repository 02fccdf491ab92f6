/*
 * Holds a group member's name, image URL, user id and timestamp, built in bulk by parseList from a
 * JSON array. parseList fills every field except lastSeen, which stays 0 unless setLastSeen is
 * called.
 */
package core.schoox.groups;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMember {

    private String firstname;
    private String lastname;
    private long lastSeen;
    private String imageUrl;
    private long userId;
    private long timestamp;

    /**
     * Converts the elements in array order. Missing keys give "" for strings and 0 for numbers
     * through the opt defaults, and an empty array gives an empty list. If data is null or any
     * element is not a JSON object, the exception is caught and the method returns null instead of
     * a partial list. Callers must therefore handle null as well as an empty list.
     */
    public static ArrayList<GroupMember> parseList(JSONArray data) {
        ArrayList<GroupMember> list = new ArrayList<>();
        int i = 0;
        try {
            while (i < data.length()) {
                JSONObject o = data.getJSONObject(i);
                GroupMember m = new GroupMember();
                m.setFirstname(o.optString("firstname"));
                m.setLastname(o.optString("lastname"));
                m.setImageUrl(o.optString("imageURL"));
                m.setUserId(o.optLong("userId"));
                // Read with optLong, so values beyond int range are kept whole in the long
                // field.
                m.setTimestamp(o.optLong("timestamp"));
                list.add(m);
                i++;
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastname() {
        return lastname;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
