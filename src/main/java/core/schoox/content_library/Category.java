/*
 * Holds one content-library category with its parent link and a selection flag. It is Serializable
 * so that lists of it can travel in a Bundle, as FetchUrlDialog does when it starts the save
 * screen.
 */
package core.schoox.content_library;

import java.io.Serializable;

public class Category implements Serializable {
    private int id;
    private String name;
    private int parentId;
    private String parentName;
    private String webId;
    private boolean shared;
    /**
     * UI selection state, kept separate from the category data and left out of toString.
     */
    private boolean selected;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getParentId() {
        return this.parentId;
    }

    public String getWebId() {
        return this.webId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    @Override
    public String toString() {
        // Debug text; parentName and shared are read only here.
        return "id:" + this.id + " name:" + this.name + " parentId:" + this.parentId + " parentName:" + this.parentName + " isShared:" + this.shared + " webId:" + this.webId;
    }
}
