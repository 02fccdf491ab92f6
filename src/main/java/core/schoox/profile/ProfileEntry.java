/*
 * Index-and-label pair; the id and name accessors expose the same two fields under other names.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ProfileEntry implements Serializable{

    private Integer index;
    private String label;

    public Integer getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    /* The profile screen reads the country as an id and a name. */
    public int getId() {
        // A null index reads as -1, so an unset entry has id -1 while getIndex still returns null.
        return index == null ? -1 : index;
    }

    public void setId(int id) {
        this.index = id;
    }

    public String getName() {
        return label;
    }

    public void setName(String name) {
        this.label = name;
    }
}
