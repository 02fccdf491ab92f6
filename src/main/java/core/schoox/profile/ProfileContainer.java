/*
 * A Serializable holder for a list of ProfileItem entries and an expanded flag; items stays null
 * until setItems is called.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.List;

public class ProfileContainer implements Serializable {

    private List<ProfileItem> items = null;
    private boolean expanded;

    public List<ProfileItem> getItems() {
        return items;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setItems(List<ProfileItem> items) {
        this.items = items;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
