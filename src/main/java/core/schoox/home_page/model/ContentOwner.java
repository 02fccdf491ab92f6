/*
 * Holds the owner of a content entry, built by parse from the text of a JSON object. ContentItem
 * passes it its nested "user" object; missing keys become 0 or empty strings, and null or
 * unparsable input gives null.
 */
package core.schoox.home_page.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ContentOwner implements Serializable {
    private long id;
    private String firstName;
    private String lastName;
    private String photo;
    private String url;

    public static ContentOwner parse(String data) {
        if (data == null) {
            return null;
        }

        ContentOwner obj = new ContentOwner();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optLong keeps ids beyond the int range, unlike the int ids read in ContentItem and
            // CourseItem.
            obj.setId(jsonObject.optLong("id"));
            obj.setFirstName(jsonObject.optString("firstname"));
            obj.setLastName(jsonObject.optString("lastname"));
            obj.setPhoto(jsonObject.optString("photo"));
            obj.setUrl(jsonObject.optString("url"));
            return obj;
        } catch (Exception ignored) {
            return null;
        }

    }

    public long getId() {
        return id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
