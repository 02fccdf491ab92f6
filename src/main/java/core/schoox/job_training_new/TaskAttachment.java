/*
 * Describes one supporting document of a task: id, display name, stored and original filenames,
 * url, size, date text, content type and timestamp. TrainingTask builds each one by passing an
 * element of its supportingDocuments.data array to fromJson as an already parsed object.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

@SuppressWarnings("All")
public class TaskAttachment implements Serializable {

    private long id;
    private String name;
    private String filename;
    private String originalFilename;
    private String url;
    private int size;
    private String date;
    private String contentType;
    private long timestamp;

    public TaskAttachment() {
    }

    /**
     * A null object gives null, and TrainingTask passes null for an array element that is not an
     * object. Every key is read with a fallback, so missing keys give 0 or "" instead of failing.
     * contentType is not read here and stays null until setContentType is called. An exception is
     * logged and gives null.
     */
    public static TaskAttachment fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        TaskAttachment supportingDocument = new TaskAttachment();
        try {
            supportingDocument.setId(jsonObject.optLong("id", 0));
            supportingDocument.setName(jsonObject.optString("name", ""));
            supportingDocument.setFilename(jsonObject.optString("filename", ""));
            supportingDocument.setOriginalFilename(jsonObject.optString("originalFilename", ""));
            supportingDocument.setUrl(jsonObject.optString("url", ""));
            // size is an int; optInt returns the fallback 0 when the value is not a number.
            supportingDocument.setSize(jsonObject.optInt("size", 0));
            supportingDocument.setDate(jsonObject.optString("date", ""));
            supportingDocument.setTimestamp(jsonObject.optLong("timestamp", 0));
            return supportingDocument;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public String getFilename() {
        return filename;
    }

    public long getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
