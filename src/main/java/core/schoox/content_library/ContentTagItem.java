/*
 * Extends WallComment with a tag string, a label, a subtitle and a checked flag. All four have
 * setters, and only tag and checked have getters.
 */
package core.schoox.content_library;

import core.schoox.wall.WallComment;

public class ContentTagItem extends WallComment {

    private String label, subtitle;
    /**
     * Defaults to false until setChecked is called.
     */
    private boolean checked;
    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ContentTagItem() {
    }

    public String getTag() {
        return tag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setLabel(String label) {
        this.label = label;
    }
}
