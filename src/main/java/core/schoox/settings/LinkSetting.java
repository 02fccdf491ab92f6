/*
 * Settings list entry that passes fixed code 2 and no extra state.
 */
package core.schoox.settings;

public class LinkSetting extends SettingsItem {
    public LinkSetting(String id, String title, String subtitle, ItemListener listener) {
        super(id, title, subtitle, 2, listener);
    }
}
