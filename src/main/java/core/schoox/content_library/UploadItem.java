package core.schoox.content_library;

import java.io.Serializable;

/**
 * One file being uploaded: the name it is stored under, where it is read from, its type, the
 * transfer that carries it and how far that transfer has come (0 to 100).
 */
public class UploadItem implements Serializable {
    private final String fileName;
    private final String filePath;
    private final String mimeType;
    private final int transferId;
    private int progress;

    public UploadItem(String fileName, String filePath, String mimeType, int transferId) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.transferId = transferId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getTransferId() {
        return transferId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
