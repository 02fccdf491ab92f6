/*
 * Label-and-count pair for one profile summary entry; getValue is a second reader of the count.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ProfileSummary implements Serializable{
    private String label;
    private int count;

    public int getCount() {
        return count;
    }
    public String getLabel() {
        return label;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    /** The score shown for the summary is its count. */
    public int getValue() {
        return count;
    }
}
