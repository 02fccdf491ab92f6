/*
 * A settings row of view type 5, which SettingsAdapter binds with MapItemHolder, carrying a
 * display value and a map of string extras.
 */
package core.schoox.settings;

import java.util.Map;

public class ExtrasSettingsItem extends SettingsItem {

    public final String value;
    public final Map<String, String> extras;

    public ExtrasSettingsItem(String id, String title, String subtitle, String value, Map<String, String> extras, SettingsItem.ItemListener listener) {
        super(id, title, subtitle, 5, listener);
        this.value = value;
        this.extras = extras;
    }
}
