/*
 * Settings list entry that adds an immutable checked flag and passes the fixed code 4 to
 * SettingsItem.
 */
package core.schoox.settings;

public class BooleanSetting extends SettingsItem {
    public final boolean checked;
    public BooleanSetting(String id, String title, String subtitle, boolean checked,
                          ItemListener listener) {
        super(id, title, subtitle, 4, listener);
        this.checked = checked;
    }
}
