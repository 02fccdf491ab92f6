package core.schoox.course_card.image_viewer;

import java.io.Serializable;

/**
 * One image of an image viewer: its web address, content URI or local file path.
 */
public class ImageItem implements Serializable {
    private final String url;

    public ImageItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
