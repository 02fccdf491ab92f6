/*
 * Serializable value of one custom field, together with its id and sort order; the id and order
 * can be set, but only the value has a getter.
 */
package core.schoox.profile;

import java.io.Serializable;

public class CustomFieldValue implements Serializable {
    private int id;
    private String value;
    private int sortOrder;

    public String getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
