package core.schoox.events;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The event's QR code check-in settings: whether the check-in by QR code is on, the address the
 * code stands for and the text shown with it.
 */
public class EventQrSettings implements Serializable {

    private boolean enabled;
    private String url;
    private String text;

    /** Reads "enabled", "url" and "text"; null for a null object. */
    public static EventQrSettings fromJson(JSONObject json) {
        if (json == null)
            return null;
        EventQrSettings settings = new EventQrSettings();
        settings.setEnabled(json.optBoolean("enabled", false));
        settings.setUrl(json.optString("url", ""));
        settings.setText(json.optString("text", ""));
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
