package core.schoox.settings;

import java.io.Serializable;

/**
 * One language the user can pick for the interface: its code (sent back as "language_code"),
 * its name as shown in the list and whether it is the current choice.
 */
public class LanguageItem implements Serializable {
    private String code;
    private String name;
    private boolean selected;

    public LanguageItem() {
    }

    public LanguageItem(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
