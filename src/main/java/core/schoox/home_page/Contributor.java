/*
 * Builds a serializable name, photo and link record from a JSON object string; parse returns null
 * for null input and, after logging the error, for text that does not parse as a JSON object.
 */
package core.schoox.home_page;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Contributor implements Serializable {

    private String name, photo, link;

    public static Contributor parse(String input) {
        if (input == null) {
            return null;
        }
        Contributor contributor = new Contributor();
        try {
            JSONObject obj = new JSONObject(input);
            // optString returns an empty string, not null, for a missing key, so absent fields end
            // up empty.
            contributor.setName(obj.optString("name"));
            contributor.setPhoto(obj.optString("photo"));
            contributor.setLink(obj.optString("link"));
            return contributor;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
