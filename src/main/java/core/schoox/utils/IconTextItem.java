/*
 * Immutable model for one icon-and-title row. Each of the three constructors sets title and
 * subtitle, copies subtitle into value, and sets at most one icon source, leaving iconRes at -1 or
 * icon at null for whichever is not given.
 */
package core.schoox.utils;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class IconTextItem implements Serializable {
    /**
     * Drawable resource id, or -1 when the item has none; hasIconRes tests this sentinel.
     */
    public final int iconRes;
    public final Drawable icon;
    public final String title;
    public final String subtitle;
    /** The value the item stands for: its subtitle (e.g. an id shown under the title). */
    public final String value;

    public IconTextItem(int iconRes, String title, String subtitle) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.value = subtitle;
        this.icon = null;
    }

    public IconTextItem(Drawable icon, String title, String subtitle) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.value = subtitle;
        this.iconRes = -1;
    }

    public IconTextItem(String title, String subtitle) {
        this.iconRes = -1;
        this.icon = null;
        this.title = title;
        this.subtitle = subtitle;
        this.value = subtitle;
    }


    public boolean hasIconRes() {
        return iconRes != -1;
    }
}
