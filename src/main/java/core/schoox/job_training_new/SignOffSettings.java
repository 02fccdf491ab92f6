/*
 * Carries the sign-off settings read from a JSON string: an enabled flag, a signed file, the page
 * where signing happens and a group-training flag. fromJson fills a new instance through the
 * setters and returns null for null input or when parsing throws, and it sets both string fields
 * to "" rather than leaving them unset. The four getters after the setters return those same two
 * string fields under other names.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

public class SignOffSettings implements Serializable {

    /*-----VARIABLES------*/

    private boolean enabled;
    private String file;
    private String signatureViewUrl;
    private boolean groupTraining;

    public SignOffSettings() {

    }

    /*-----SETTERS AND GETTERS------*/

    public String getFile() {
        return file;
    }

    public String getSignatureViewUrl() {
        return signatureViewUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isGroupTraining() {
        return groupTraining;
    }

    /**
     * Keys missing from the JSON leave both booleans false and set both strings to "". For example
     * {"enabled":true} gives enabled true, file "", signatureViewUrl "" and groupTraining false.
     */
    public static SignOffSettings fromJson(String json) {
        if (json == null) return null;
        SignOffSettings settings = new SignOffSettings();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("enabled"))
                settings.setEnabled(obj.optBoolean("enabled", false));
            // A file value whose text is "null" in any letter case is stored as "", as is a
            // missing key, so getFile never returns null on an object this method returns.
            if (obj.has("file") && obj.optString("file") != null && !obj.optString("file").equalsIgnoreCase("null")) {
                settings.setFile(obj.optString("file"));
            } else {
                settings.setFile("");
            }
            if (obj.has("signatureViewUrl") && obj.optString("signatureViewUrl") != null && !obj.optString("signatureViewUrl").equalsIgnoreCase("null")) {
                settings.setSignatureViewUrl(obj.optString("signatureViewUrl"));
            } else {
                settings.setSignatureViewUrl("");
            }
            if (obj.has("groupTraining"))
                settings.setGroupTraining(obj.optBoolean("groupTraining"));
            return settings;
        } catch (Exception ignored) {
        }
        // Reached only when building the JSONObject or reading a key threw; the partly filled
        // object is dropped.
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setGroupTraining(boolean groupTraining) {
        this.groupTraining = groupTraining;
    }

    public void setSignatureViewUrl(String signatureViewUrl) {
        this.signatureViewUrl = signatureViewUrl;
    }

    /*
     * The trainee screens read the signature under these names: the signed file (empty while
     * not yet signed) and the page where it is signed.
     */
    public String getSignedUrl() {
        return file;
    }

    public String getValue() {
        return file;
    }

    public String getImageUrl() {
        return file;
    }

    public String getSignUrl() {
        return signatureViewUrl;
    }
}
