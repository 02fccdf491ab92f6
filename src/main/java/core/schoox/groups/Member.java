/*
 * Member holds one person from a group member list. It carries id, name, photo, profile URL and
 * admin status, plus per-person permissions for deleting, adding as admin and awarding a badge, a
 * badge award URL and the me flag. fromJson fills every field from the JSON key of the same name
 * with a default, so a missing key never makes it fail.
 */
package core.schoox.groups;

import java.io.Serializable;

import org.json.JSONObject;

public class Member implements Serializable {

    private long id;
    private String name;
    private String photo;
    private String url;
    private boolean canDeletePerson;
    private boolean canBeAddedAsAdmin;
    private boolean isAdmin;
    private boolean canAwardBadge;
    private String awardBadgeUrl;
    private boolean me;


    /**
     * Expects a non-null object. A missing id becomes -1, strings become empty and booleans become
     * false, so an empty object {} yields a member with id -1, a blank name and no permissions.
     */
    public static Member fromJson(JSONObject json) {
        Member member = new Member();
        // The id is read as a long, so values beyond the int range are kept intact.
        member.setId(json.optLong("id", -1));
        member.setName(json.optString("name", ""));
        member.setPhoto(json.optString("photo", ""));
        member.setUrl(json.optString("url", ""));
        // The three permission flags are read independently, so an entry can allow awarding a
        // badge while denying deletion or promotion.
        member.setCanDeletePerson(json.optBoolean("canDeletePerson", false));
        member.setCanBeAddedAsAdmin(json.optBoolean("canBeAddedAsAdmin", false));
        member.setAdmin(json.optBoolean("isAdmin", false));
        member.setCanAwardBadge(json.optBoolean("canAwardBadge", false));
        // The award URL is stored as given, and is an empty string when missing even if
        // canAwardBadge is true.
        member.setAwardBadgeUrl(json.optString("awardBadgeUrl", ""));
        // me is false unless the response sets it explicitly.
        member.setMe(json.optBoolean("me", false));
        return member;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isCanAwardBadge() {
        return canAwardBadge;
    }

    public boolean isCanBeAddedAsAdmin() {
        return canBeAddedAsAdmin;
    }

    public boolean isCanDeletePerson() {
        return canDeletePerson;
    }

    public boolean isMe() {
        return me;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setAwardBadgeUrl(String awardBadgeUrl) {
        this.awardBadgeUrl = awardBadgeUrl;
    }

    public void setCanAwardBadge(boolean canAwardBadge) {
        this.canAwardBadge = canAwardBadge;
    }

    public void setCanBeAddedAsAdmin(boolean canBeAddedAsAdmin) {
        this.canBeAddedAsAdmin = canBeAddedAsAdmin;
    }

    public void setCanDeletePerson(boolean canDeletePerson) {
        this.canDeletePerson = canDeletePerson;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
