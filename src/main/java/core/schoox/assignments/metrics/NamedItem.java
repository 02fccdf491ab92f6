/*
 * A serializable id and name pair. parse builds it from JSON, using 0 and an empty string when a
 * field is missing.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NamedItem implements Serializable {
    private long id;
    private String name;

    public NamedItem() {
    }

    /**
     * optLong and optString do not throw on missing keys. A null object throws inside the try and
     * is caught, giving id 0 and a null name.
     */
    public static NamedItem parse(JSONObject object) {
        NamedItem item = new NamedItem();
        try {
            item.setId(object.optLong("id", 0));
            item.setName(object.optString("name", ""));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return item;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NamedItem(long id) {
        this.id = id;
    }
}
