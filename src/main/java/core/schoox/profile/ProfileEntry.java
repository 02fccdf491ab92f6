package core.schoox.profile;

import java.io.Serializable;

/**
 * Serializable pair of a nullable Integer index and a label.
 */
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

}
