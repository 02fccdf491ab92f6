/*
 * Holds one metrics group read from JSON. The static parse fills it through the setters, and the
 * getters then give back the group id and the name.
 */
package core.schoox.assignments.metrics;

import java.io.Serializable;

import org.json.JSONObject;

public class MetricsGroup implements Serializable {

    /**
     * Missing keys fall back to 0 for both ids and to an empty name, so an absent field never
     * makes this throw; only a null jsonObject would.
     */
    public static MetricsGroup parse(JSONObject jsonObject) {
        MetricsGroup metricsGroup = new MetricsGroup();
        metricsGroup.setId(jsonObject.optLong("id", 0L));
        metricsGroup.setGroupId(jsonObject.optLong("groupId", 0));
        metricsGroup.setName(jsonObject.optString("name", ""));
        return metricsGroup;
    }

    private long id;
    private long groupId;
    private String name;


    public long getGroupId() {
        return groupId;
    }


    public String getName() {
        return name;
    }


    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
