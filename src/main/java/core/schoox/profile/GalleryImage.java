package core.schoox.profile;

import java.io.Serializable;

/**
 * One photo of a device album in the gallery picker: its file path and whether it is picked.
 */
public class GalleryImage implements Serializable {
    private final String path;
    private boolean selected;

    public GalleryImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
