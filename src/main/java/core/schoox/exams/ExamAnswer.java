/*
 * A serializable holder for one answer choice: a key, a value and a selected flag, set and read
 * through plain accessors. Because selected has package access, classes in this package can also
 * write it directly.
 */
package core.schoox.exams;

import java.io.Serializable;

public class ExamAnswer implements Serializable {
    private String value;
    private String key;
    boolean selected;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
