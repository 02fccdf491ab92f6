/*
 * Holds the evaluation document of a task: url, filename, date text and upload timestamp. fromJson
 * fills it from a JSON object text and logs a parse failure before returning null. getFileUrl,
 * getFileName and getUploadedAt read the same url, filename and timestamp fields.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class TaskEvaluation implements Serializable {

    private String url;
    private String filename;
    private String date;
    private long timestamp;


    public TaskEvaluation() {
    }


    public static TaskEvaluation fromJson(String json) {
        if (json == null) return null;
        TaskEvaluation obj = new TaskEvaluation();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // With a null fallback, a missing url key leaves getUrl() null, which the next line
            // allows for before comparing the text.
            obj.setUrl(jsonObject.optString("url", null));
            // Example: a url of "", "null" or "NULL" becomes null, the same as a missing key, so
            // null is the single value that means there is no document.
            if (obj.getUrl() != null && (obj.getUrl().equalsIgnoreCase("null") || obj.getUrl().equalsIgnoreCase(""))) {
                obj.setUrl(null);
            }
            // The "" fallback keeps filename non-null, which lets the next line call
            // equalsIgnoreCase on it directly; a JSON null there ends up as "".
            obj.setFilename(jsonObject.optString("filename", ""));
            if (obj.getFilename().equalsIgnoreCase("null")) obj.setFilename("");
            // Missing keys give "" for date and 0 for timestamp.
            obj.setDate(jsonObject.optString("date"));
            obj.setTimestamp(jsonObject.optLong("timestamp"));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return obj;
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

    public void setDate(String date) {
        this.date = date;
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
        return "S_TaskEvaluation{" +
                "url='" + url + '\'' +
                ", filename='" + filename + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    /* The trainee screen reads the document under these names. */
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
