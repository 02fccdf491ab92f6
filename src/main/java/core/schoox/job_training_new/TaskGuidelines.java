/*
 * Holds a task's instructions file: an enabled flag, a url and a filename. fromJson fills them
 * from a JSON object text. getFileUrl and getFilePath both return url, and getFileName returns
 * filename.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskGuidelines implements Serializable {


    /**
     * False unless the JSON carries enabled as true or the text "true".
     */
    private boolean enabled;

    private String url;
    private String filename;


    public TaskGuidelines() {
    }

    /**
     * Null input, or text that is not a JSON object, gives null. A missing url or filename stays
     * null. A JSON null is stored as the text "null", since this parser, unlike the one in
     * TaskAssignment, does not filter it out.
     */
    public static TaskGuidelines fromJson(String json) {
        if (json == null) return null;
        TaskGuidelines guidelines = new TaskGuidelines();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("enabled")) {
                guidelines.setEnabled(jsonObject.optBoolean("enabled", false));
            }
            if (jsonObject.has("url")) {
                if (jsonObject.optString("url") != null) {
                    guidelines.setUrl(jsonObject.optString("url"));
                }
            }
            if (jsonObject.has("filename")) {
                if (jsonObject.optString("filename") != null) {
                    guidelines.setFilename(jsonObject.optString("filename"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return guidelines;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The text lists the flag, url and filename.
     */
    @Override
    public String toString() {
        return "S_TaskGuidelines{" +
                "enabled=" + enabled +
                ", url='" + url + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }



    /* The task screens read the instructions file under these names. */
    public String getFileUrl() {
        return url;
    }

    public String getFilePath() {
        return url;
    }

    public String getFileName() {
        return filename;
    }
}
