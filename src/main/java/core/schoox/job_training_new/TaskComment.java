/*
 * Holds the comment state of one task: four flags (enabled, canComment, more, hasComment) and the
 * comment text in data. fromJson fills it from a JSON object text, and getText is another name for
 * getData.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskComment implements Serializable {


    private boolean enabled;
    private boolean canComment;
    private boolean more;
    private boolean hasComment;
    private String data;

    public TaskComment() {
    }


    /**
     * Null input, or text that is not a JSON object, gives null. Each flag whose key is missing
     * stays false.
     */
    public static TaskComment fromJson(String json) {
        if (json == null) return null;
        TaskComment obj = new TaskComment();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("enabled")) {
                obj.setEnabled(jsonObject.optBoolean("enabled", false));
            }

            if (jsonObject.has("canComment")) {
                obj.setCanComment(jsonObject.optBoolean("canComment", false));
            }

            if (jsonObject.has("more")) {
                obj.setMore(jsonObject.optBoolean("more", false));
            }

            if (jsonObject.has("hasComment")) {
                obj.setHasComment(jsonObject.optBoolean("hasComment", false));
            }
            // A missing key, or a JSON null (which optString reads back as the text "null"),
            // leaves data as "". Because the test ignores case, a comment whose whole text is
            // "NULL" or "Null" also becomes "".
            if (jsonObject.has("data") && jsonObject.optString("data") != null
                    && !jsonObject.optString("data").equalsIgnoreCase("null")) {
                obj.setData(jsonObject.optString("data"));
            } else {
                obj.setData("");
            }
        } catch (Exception e) {
            return null;
        }
        return obj;
    }

    public String getData() {
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * Lists all five fields, with data in quotes.
     */
    @Override
    public String toString() {
        return "S_TaskComment{" +
                "enabled=" + enabled +
                ", canComment=" + canComment +
                ", more=" + more +
                ", hasComment=" + hasComment +
                ", data='" + data + '\'' +
                '}';
    }

    public String getText() {
        return getData();
    }
}
