/*
 * Holds the training-hours settings parsed from JSON: an enabled flag and a tracked-hours string.
 * fromJson returns null for null input or on any exception while reading.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class TrainingHoursSettings implements Serializable {

    /*-----VARIABLES------*/

    private boolean enabled;
    private String trackingTrainingHours;

    public TrainingHoursSettings() {
    }

    /*-----------SETTERS AND GETTERS----------*/

    public String getTrackingTrainingHours() {
        return trackingTrainingHours;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A missing "enabled" leaves it false, and a missing "trackingTrainingHours" leaves the string
     * null. A value getString cannot read makes the whole call return null.
     */
    public static TrainingHoursSettings fromJson(String json) {
        if (json == null) return null;
        TrainingHoursSettings settings = new TrainingHoursSettings();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("enabled"))
                settings.setEnabled(obj.optBoolean("enabled", false));
            if (obj.has("trackingTrainingHours"))
                settings.setTrackingTrainingHours(obj.getString("trackingTrainingHours"));
            return settings;
        } catch (Exception ignored) {
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTrackingTrainingHours(String trackingTrainingHours) {
        // Stored as SchooxUtils.nullIfEmpty returns it, and both getters return that stored value.
        this.trackingTrainingHours = SchooxUtils.nullIfEmpty(trackingTrainingHours);
    }

    /* The actual time spent, as "hours:minutes". */
    public String getTime() {
        return getTrackingTrainingHours();
    }
}
