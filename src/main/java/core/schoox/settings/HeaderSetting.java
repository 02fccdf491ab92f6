/*
 * Settings list entry that passes fixed code 1 and no extra state.
 */
package core.schoox.settings;

public class HeaderSetting extends SettingsItem {
    public HeaderSetting(String id, String title, String subtitle, ItemListener listener) {
        super(id, title, subtitle, 1, listener);
    }
}
