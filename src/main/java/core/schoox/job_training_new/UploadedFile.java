/*
 * Holds one uploaded file: metadata passed by the caller plus the path, stored name, original name
 * and size read from a JSON reply. fromJson sets the passed metadata first, then reads only the
 * first object of the reply's "src" array. A reply without that array still yields an object
 * carrying only the passed metadata, while null input or JSON that fails to parse yields null. The
 * remaining members are getters, setters and alias getters that expose title, filePath, fileName
 * and expiresAt under other names.
 */
package core.schoox.job_training_new;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadedFile {

    private long createdAt;
    private long modifiedAt;
    /**
     * fromJson never sets this, so it stays 0 until setExpiresAt is called, and getTimestamp and
     * getUploadedAt read it.
     */
    private long expiresAt;
    private int version;
    private int type;

    private String title;
    private String filePath;
    private String fileName;
    private String fileSize;
    /**
     * Set only through setNote; no getter reads it.
     */
    private String note;
    private String originalName;


    /**
     * Metadata comes from the arguments, not the JSON, so it is set even when "src" is missing or
     * empty.
     */
    public static UploadedFile fromJson(String json, String title, long createdAt, long modifiedAt, int type, int version) {
        if (json == null) return null;

        UploadedFile uploadedFile = new UploadedFile();
        uploadedFile.setTitle(title);
        uploadedFile.setCreatedAt(createdAt);
        uploadedFile.setModifiedAt(modifiedAt);
        uploadedFile.setType(type);
        uploadedFile.setVersion(version);

        try {
            JSONObject json_data = new JSONObject(json);
            if (json_data.has("src") && json_data.optJSONArray("src") != null) {
                JSONArray jsonFiles = json_data.optJSONArray("src");

                // Only the first entry is read; further entries are ignored, and an empty array
                // gives null here, leaving every file field null.
                JSONObject file = jsonFiles.optJSONObject(0);

                if (file != null) {

                    if (file.has("filepath") && file.optString("filepath") != null)
                        uploadedFile.setFilePath(file.optString("filepath"));

                    if (file.has("filename") && file.optString("filename") != null)
                        uploadedFile.setFileName(file.optString("filename"));

                    if (file.has("original") && file.optString("original") != null)
                        uploadedFile.setOriginalName(file.optString("original"));

                    if (file.has("size") && file.optString("original") != null)
                        uploadedFile.setFileSize(file.optString("size"));

                }
            }
        } catch (Exception e) {
            // A JSON parse failure drops the whole object, including the metadata already set from
            // the arguments.
            return null;
        }

        return uploadedFile;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getVersion() {
        return version;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /*
     * The screens read the uploaded file under these names: the tag (the upload action it was
     * made for) is kept in title, the stored file path is its url, and the save replies put the
     * upload timestamp in expiresAt.
     */
    public String getTag() {
        return title;
    }

    public String getUploadType() {
        return title;
    }

    public String getUrl() {
        return filePath;
    }

    public String getFileUrl() {
        return filePath;
    }

    public String getFilename() {
        return fileName;
    }

    /**
     * Both timestamp aliases return 0 for an object built by fromJson until setExpiresAt stores a
     * value.
     */
    public long getTimestamp() {
        return expiresAt;
    }

    public long getUploadedAt() {
        return expiresAt;
    }
}
