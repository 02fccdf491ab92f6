/*
 * Holds what a settings row shows, the view type SettingsAdapter picks its layout by, and the
 * listener that receives its clicks keyed by id.
 */
package core.schoox.settings;

public class SettingsItem {

    public final String id;
    public final String title;
    public final String subtitle;
    public final int type;
    public final ItemListener listener;

    public SettingsItem(String id, String title, String subtitle, int type, ItemListener listener) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.listener = listener;
    }

    /**
     * With a null listener, as on the settings headers, a click does nothing.
     */
    public void onClick() {
        if (this.listener != null) {
            listener.onItemClick(this);
        }
    }

    public interface ItemListener {
        void onItemClick(SettingsItem item);
    }

}
