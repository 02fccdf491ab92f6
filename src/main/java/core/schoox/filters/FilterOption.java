/*
 * Describes a single selectable filter or sort option: its id, label, sort direction in order,
 * optional sub-type id and display flags, filled either from server JSON or through the
 * client-side alias setters. Selection matching elsewhere compares id, subTypeId and order
 * case-insensitively.
 */
package core.schoox.filters;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {
    private String id;
    private String name;
    private String order;
    /**
     * Starts empty rather than null so options built on the client without a sub-type are treated
     * as having none by the StringUtils.isNullOrEmpty checks.
     */
    private String subTypeId = "";
    private String type;
    private boolean bold;
    private String field;
    private String description;
    /**
     * Stays -1 unless set; the sorting dialog sends ASC only for position 1 and DESC for any other
     * value, including this default.
     */
    public int position = -1;


    /**
     * Absent keys default to "" or false; field, description and position are never read from
     * JSON, so they keep their initial values.
     */
    public static FilterOption fromJson(JSONObject json) {
        FilterOption option = new FilterOption();
        try {
            option.setId(json.optString("id", ""));
            option.setName(json.optString("name", ""));
            option.setType(json.optString("type", ""));
            option.setOrder(json.optString("order", ""));
            option.setSubTypeId(json.optString("sub_type_id", ""));
            option.setBold(json.optBoolean("bold", false));
            return option;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public int getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrder() {
        return order;
    }

    public String getSubTypeId() {
        return subTypeId;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSubTypeId(String subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    // A sort option built on the client: its key is the id sent as "sortBy", its title the name
    // shown on its label, and its value the direction ("ASC"/"DESC") sent as "sort".
    public void setKey(String key) {
        this.id = key;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setValue(String value) {
        this.order = value;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // A sort chip: the sorted field and its direction
    public void setFilterId(String filterId) {
        this.id = filterId;
    }

    public void setOrientation(String orientation) {
        this.order = orientation;
    }
}
