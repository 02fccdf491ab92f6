/*
 * Holds a group owner's user id and display name. fromJson reads them from an owner object, with
 * userId defaulting to 0 and fullName to an empty string.
 */
package core.schoox.groups;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupOwner implements Serializable {

    private long userId;
    private String fullName;

    public GroupOwner(String fullName) {
        this.fullName = fullName;
    }

    public GroupOwner() {
    }

    /**
     * Expects a non-null object, because its opt accessors are called directly. Only the userId
     * key and the lower-case fullname key are read.
     */
    static GroupOwner fromJson(JSONObject json) {
        GroupOwner groupOwner = new GroupOwner();
        groupOwner.setUserId(json.optLong("userId", 0));
        groupOwner.setFullName(json.optString("fullname", ""));
        return groupOwner;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
