/*
 * Holds one file entry of a task (an enabled flag, file URL, file name, date string and
 * timestamp), built from JSON object text by parse. A missing url or filename, or one equal to the
 * text null, becomes an empty string; a missing date stays null and a missing timestamp stays 0.
 * Unreadable JSON gives null rather than an exception. fromJson and the getFileUrl, getFileName
 * and getUploadedAt methods read the same fields as parse and the plain getters.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskRevision implements Serializable {
    private boolean enabled;
    private String url;
    private String filename;
    private String date;
    private long timestamp;

    /**
     * Returns null both for null input and for any exception while reading, so callers must check
     * the result.
     */
    public static TaskRevision parse(String json){
        if (json == null) return null;
        TaskRevision revised = new TaskRevision();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("enabled"))
                revised.setEnabled(jsonObject.optBoolean("enabled", false));

            // A value equal to the text null, ignoring case, is treated the same as a missing key.
            if (jsonObject.has("url") && jsonObject.optString("url") != null && !jsonObject.optString("url").equalsIgnoreCase("null"))
                revised.setUrl(jsonObject.optString("url"));
            else
                revised.setUrl("");

            if (jsonObject.has("filename") && jsonObject.optString("filename") != null && !jsonObject.optString("filename").equalsIgnoreCase("null"))
                revised.setFilename(jsonObject.optString("filename"));
            else
                revised.setFilename("");

            // Unlike url and filename, a missing date is left null rather than set to an empty
            // string.
            if (jsonObject.has("date") && jsonObject.optString("date") != null)
                revised.setDate(jsonObject.optString("date"));

            if (jsonObject.has("timestamp"))
                revised.setTimestamp(jsonObject.optLong("timestamp"));
        }catch (Exception e){
            return null;
        }

        return revised;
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

    @Override
    public String toString() {
        // Prints enabled, url, filename and date; the timestamp is left out.
        return "S_TaskRevised{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", filename='" + filename + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    /* The trainee screen reads the document under these names. */
    public static TaskRevision fromJson(String json) {
        return parse(json);
    }

    public String getFileUrl() {
        return url;
    }

    public String getFileName() {
        return filename;
    }

    public long getUploadedAt() {
        return timestamp;
    }
}
