/*
 * Serializable state of one activity row: its index, column and item counts, type, and the
 * enabled, visible, expanded and selected flags. The monthly flag is derived in the constructor
 * from the type, and later changes go through setters.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

public class ActivityRowState implements Serializable {
    private int columns, count, index,type;
    private boolean expanded, enabled, visible,selected;
    private Boolean monthly;

    public ActivityRowState(int index, int columns, int count, boolean enabled, boolean visible, int type) {
        this.index = index;
        this.columns = columns;
        this.count = count;
        this.enabled = enabled;
        this.visible = visible;
        this.type = type;
        // Type 3 makes monthly true and any other type makes it false, so the value is non-null
        // after construction.
        setMonthly(type == 3);
    }

    public int getCount() {
        return count;
    }
    public int getType() {
        return type;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public boolean isVisible() {
        return visible;
    }


    public void setMonthly(Boolean monthly) {
        this.monthly = monthly;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
