/*
 * Holds the profile banner's active flag, image flag and url, filled from JSON by fromJson.
 * isEnabled and isVisible read the same two fields as isActive and hasImage.
 */
package core.schoox.profile;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfileBanner implements Serializable{

    /**
     * Missing keys give false or an empty string through the opt getters. The catch logs any
     * exception, such as one from a null json, and then returns null.
     */
    public static ProfileBanner fromJson(JSONObject json){
        ProfileBanner banner = new ProfileBanner();
        try {
            banner.setActive(json.optBoolean("active"));
            banner.setUrl(json.optString("url"));
            banner.setHasImage(json.optBoolean("hasImage"));
            return banner;
        }catch (Exception e){
            SchooxUtils.logError(e);
            return null;
        }
    }
    private boolean active;
    private boolean hasImage;

    private String url;

    public String getUrl() {
        return url;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setUrl(String url){
        this.url = url;
    }

    /* The profile header reads the academy logo banner under these names. */
    public boolean isEnabled() {
        return active;
    }

    public boolean isVisible() {
        return hasImage;
    }
}
