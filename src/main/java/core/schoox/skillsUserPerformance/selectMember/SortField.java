/*
 * Holds one immutable sort option, with a display title, a sort order and a key; it is
 * serializable so that lists of options fit in a Bundle.
 */
package core.schoox.skillsUserPerformance.selectMember;

import java.io.Serializable;

public class SortField implements Serializable {
    public final String title;
    public final int sortOrder;
    public final String key;
    public SortField(String title, int sortOrder, String key){
        this.title = title;
        this.sortOrder = sortOrder;
        this.key = key;
    }
}
