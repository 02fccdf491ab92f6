/*
 * Holds one metrics item (id, name, description and a type label) built from JSON by the static
 * parse. Parse never sets active, so it stays false unless setActive is called afterwards.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsItem implements Serializable {

    /**
     * Id, name and description default to 0 and empty strings. The type label comes from
     * "type".title, or else from "category".name, and stays null when neither key exists. If the
     * chosen key holds something other than an object, getJSONObject throws; the error is logged
     * and the item is returned with the fields set so far.
     */
    public static MetricsItem parse(JSONObject jsonObject) {
        MetricsItem skill = new MetricsItem();
        try {
            skill.setId(jsonObject.optLong("id",0));
            skill.setName(jsonObject.optString("name",""));
            skill.setDescription(jsonObject.optString("description",""));
            if (jsonObject.has("type")) {
                skill.setType(jsonObject.getJSONObject("type").optString("title", ""));
            } else if (jsonObject.has("category")) {
                skill.setType(jsonObject.getJSONObject("category").optString("name", ""));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return skill;
    }

    private long id;
    private String name;
    private String description;
    private String type;
    private boolean active;

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setType(String type) {
        this.type = type;
    }
}
