/*
 * Holds one announcement as parsed from a server JSON object: flags, date, ids, and the names and
 * urls of a parent and a sender. fromJson fills a fresh instance through its setters. It reads the
 * flat keys with defaults, and reads the nested "parent" and "sender" objects only when those keys
 * exist. Any exception during parsing yields null rather than a partly filled object. The class is
 * Serializable, so instances can travel wherever Java serialization is used.
 */
package core.schoox.announcements;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Announcement implements Serializable {
    private String message;
    private String senderName;
    private String senderUrl;
    private String parentName;
    private String parentUrl;
    /**
     * Permission flags read from the server, each false unless the JSON sets it true.
     */
    private boolean canDelete;
    private boolean canAttachments;
    private boolean canRecipients;
    private boolean deleteAll;
    private boolean priority;
    private long date;
    private long id;
    private long parentId;
    private long senderId;
    private int type;

    /**
     * Missing flat keys fall back to 0, false or an empty string, so a bare {} gives an
     * announcement with id 0 and message "". A null argument, or a "parent" or "sender" value that
     * is not a JSON object, makes the code throw; the error is logged and the result is null, so
     * callers such as AnnouncementList must skip nulls.
     */
    public static Announcement fromJson(JSONObject jsonObject) {
        Announcement announcement = new Announcement();
        try {
            announcement.setId(jsonObject.optLong("id", 0));
            announcement.setType(jsonObject.optInt("type", 0));

            announcement.setPriority(jsonObject.optBoolean("priority", false));
            announcement.setMessage(jsonObject.optString("message", ""));
            announcement.setDate(jsonObject.optLong("date", 0));
            announcement.setCanDelete(jsonObject.optBoolean("canDelete", false));
            announcement.setCanAttachments(jsonObject.optBoolean("canAttachments", false));
            announcement.setCanRecipients(jsonObject.optBoolean("canRecipients", false));
            announcement.setDeleteAll(jsonObject.optBoolean("deleteAll", false));

            // Without a "parent" key, parentId stays 0 and parentName stays null, not the empty
            // string used when the object exists but lacks "name".
            if (jsonObject.has("parent")) {
                announcement.setParentId(jsonObject.getJSONObject("parent").optLong("id", 0));
                announcement.setParentName(jsonObject.getJSONObject("parent").optString("name", ""));
                announcement.setParentUrl(jsonObject.getJSONObject("parent").optString("url", ""));
            }
            // Same rule as for parent: senderName is null when "sender" is absent and "" when the
            // object lacks "name".
            if (jsonObject.has("sender")) {
                announcement.setSenderId(jsonObject.getJSONObject("sender").optLong("id", 0));
                announcement.setSenderName(jsonObject.getJSONObject("sender").optString("name", ""));
                announcement.setSenderUrl(jsonObject.getJSONObject("sender").optString("url", ""));
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return announcement;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentUrl(String parentUrl) {
        this.parentUrl = parentUrl;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderUrl(String senderUrl) {
        this.senderUrl = senderUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCanAttachments() {
        return canAttachments;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanRecipients() {
        return canRecipients;
    }

    public long getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getType() {
        return type;
    }

    public boolean isDeleteAll() {
        return deleteAll;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setCanAttachments(boolean canAttachments) {
        this.canAttachments = canAttachments;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanRecipients(boolean canRecipients) {
        this.canRecipients = canRecipients;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
