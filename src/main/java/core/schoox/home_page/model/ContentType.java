/*
 * Holds the display type of a content entry, parsed from the nested "type" object that ContentItem
 * passes in. Missing keys become empty strings, and null or unparsable input gives null.
 */
package core.schoox.home_page.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ContentType implements Serializable {
    private String name;
    private String cssClass;
    private String iconClass;

    public static ContentType parse(String data) {
        if (data == null) {
            return null;
        }

        ContentType obj = new ContentType();
        try {
            JSONObject jsonObject = new JSONObject(data);
            obj.setName(jsonObject.optString("name"));
            // Read from the JSON key "class".
            obj.setCssClass(jsonObject.optString("class"));
            obj.setIconClass(jsonObject.optString("icon_class"));
            return obj;
        } catch (Exception ignored) {
            return null;
        }

    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }
}
