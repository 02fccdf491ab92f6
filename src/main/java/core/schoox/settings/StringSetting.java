/*
 * Settings list entry with an immutable string value; passes fixed code 3 to SettingsItem.
 */
package core.schoox.settings;

public class StringSetting extends SettingsItem {
    public final String value;
    public StringSetting(String id, String title, String subtitle, String value,
                         ItemListener listener) {
        super(id, title, subtitle, 3, listener);
        this.value = value;
    }
}
