/*
 * Pairs a chip label with the numeric type sent as the request's typeDropdown. Both are set only
 * by the constructor, and FilterAdapter compares filters by type.
 */
package core.schoox.award_badges;

import java.io.Serializable;

public class BadgeFilter implements Serializable {

    private String name;
    private int type;

    public BadgeFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
