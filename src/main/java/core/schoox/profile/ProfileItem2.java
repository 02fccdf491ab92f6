/*
 * Serializable holder of an id, a level and a label, filled through setters, with getters for the
 * id and label only.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ProfileItem2 implements Serializable {
    private int id, level;
    private String label;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
