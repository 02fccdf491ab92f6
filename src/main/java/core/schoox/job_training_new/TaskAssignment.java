/*
 * Holds a task's home-assignment file: an enabled flag, the file url and name, a date text and an
 * upload timestamp. fromJson fills it from a JSON object text. getFileUrl, getFileName and
 * getUploadedAt, with their setters, are second names for the url, filename and timestamp fields,
 * so a write through either name is seen through both.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class TaskAssignment implements Serializable {


    private boolean enabled;
    private String url;
    private String filename;
    private String date;
    private long timestamp;


    public TaskAssignment() {
    }


    /**
     * Null input, or text that is not a JSON object, gives null.
     */
    public static TaskAssignment fromJson(String json) {
        if (json == null) return null;
        TaskAssignment obj = new TaskAssignment();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("enabled")) {
                obj.setEnabled(jsonObject.optBoolean("enabled", false));
            }
            // A JSON null reads back from optString as the text "null". This test, which ignores
            // case, turns that text and a missing key into an empty string, so callers test for ""
            // rather than null.
            if (jsonObject.has("url") && jsonObject.optString("url") != null
                    && !jsonObject.optString("url").equalsIgnoreCase("null")) {
                obj.setUrl(jsonObject.optString("url"));
            } else {
                obj.setUrl("");
            }
            // Same rule as url: a missing key or a JSON null becomes "".
            if (jsonObject.has("filename") && jsonObject.optString("filename") != null
                    && !jsonObject.optString("filename").equalsIgnoreCase("null")) {
                obj.setFilename(jsonObject.optString("filename"));
            } else {
                obj.setFilename("");
            }
            // Unlike url and filename, date stays null when its key is missing.
            if (jsonObject.has("date")) {
                if (jsonObject.optString("date") != null) {
                    obj.setDate(jsonObject.optString("date"));
                }
            }
            // timestamp stays 0 when the key is missing.
            if (jsonObject.has("timestamp")) {
                obj.setTimestamp(jsonObject.optLong("timestamp"));
            }
        } catch (Exception e) {
            return null;
        }
        return obj;
    }

    public String getDate() {
        return date;
    }

    public String getFilename() {
        return filename;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The text lists every field except timestamp.
     */
    @Override
    public String toString() {
        return "S_TaskAssignment{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", filename='" + filename + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    /* The trainee screen reads the home assignment under these names. */
    public String getFileUrl() {
        return url;
    }

    public void setFileUrl(String fileUrl) {
        this.url = fileUrl;
    }

    public String getFileName() {
        return filename;
    }

    public void setFileName(String fileName) {
        this.filename = fileName;
    }

    public long getUploadedAt() {
        return timestamp;
    }

    public void setUploadedAt(long uploadedAt) {
        this.timestamp = uploadedAt;
    }
}
