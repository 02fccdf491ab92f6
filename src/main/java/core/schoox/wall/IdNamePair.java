/*
 * A Serializable pair of an integer id and a display name, both changeable after construction;
 * SimpleListAdapter shows only the name.
 */
package core.schoox.wall;

import java.io.Serializable;

public class IdNamePair implements Serializable  {
    private int id;
    private String name;
    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
