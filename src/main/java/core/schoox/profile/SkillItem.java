/*
 * Serializable record of one skill: its name, category, code, numeric level and note. Plain
 * accessors read and write each of these with no checks, so any value, null or negative, is stored
 * as given.
 */
package core.schoox.profile;

import java.io.Serializable;

public class SkillItem implements Serializable {
    private String name;
    private String category;
    private int level;
    private String note;
    private String code;


    public String getNote() {
        return note;
    }

    public String getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
