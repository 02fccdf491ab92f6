package core.schoox.course_card;

import java.io.Serializable;

/**
 * A file the upload server has accepted for an announcement: its original name, the name and path
 * the server stored it under, its MIME type and its size as the server reported it.
 */
public class AttachmentFile implements Serializable {
    String originalName;
    String fileName;
    String filePath;
    String mimeType;
    String size;

    public AttachmentFile(String originalName, String fileName, String filePath, String mimeType, String size) {
        this.originalName = originalName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.size = size;
    }

}
