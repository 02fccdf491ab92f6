/*
 * Serializable profile record with an id, name, country, bio, a list of CustomFieldValue skills,
 * and editable and visible flags, all set and read through plain accessors. The flags start false
 * and the object fields start null until set. The skills list is stored as the reference passed
 * in, so changes the caller makes to it later also appear here.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.List;

public class ProfileInfo implements Serializable {
    private int id;
    private List<CustomFieldValue> skills;
    private String name;
    private String country;
    private String bio;
    /**
     * editable and visible are independent flags, and neither affects the other.
     */
    private boolean editable;
    private boolean visible;

    public boolean isEditable() {
        return editable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSkills(List<CustomFieldValue> skills) {
        this.skills = skills;
    }

    public int getId() {
        return id;
    }

    public List<CustomFieldValue> getSkills() {
        return skills;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getBio() {
        return bio;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
