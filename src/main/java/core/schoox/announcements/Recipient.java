/*
 * Holds one recipient's id, name and photo, built from a server JSON object.
 */
package core.schoox.announcements;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Recipient implements Serializable {
    private long id;
    private String name;
    private String photo;

    /**
     * A missing id or name falls back to 0 or an empty string; a null argument throws inside the
     * try and gives null after logging.
     */
    public static Recipient fromJson(JSONObject jsonObject) {
        Recipient recipient = new Recipient();
        try {
            recipient.setId(jsonObject.optLong("id", 0));
            recipient.setName(jsonObject.optString("name", ""));
            // Photo is set only when the key exists, so it stays null rather than empty when the
            // server omits it.
            if (jsonObject.has("photo")) {
                recipient.setPhoto(jsonObject.optString("photo", ""));
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return recipient;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
