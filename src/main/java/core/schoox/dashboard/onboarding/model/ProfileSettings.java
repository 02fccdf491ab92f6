/*
 * Parses profile settings JSON: duration, the time unit read from the key "time_unit", and a
 * "left" string. Null or malformed input returns null. A missing duration defaults to 0, and
 * OnboardingProfile then builds no period slots from it.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfileSettings implements Serializable {

    private int duration, timeUnit;
    private String left;

    public static ProfileSettings fromJson(String json) {
        if (json == null)
            return null;
        ProfileSettings settings = new ProfileSettings();
        try {
            JSONObject root = new JSONObject(json);
            settings.setDuration(root.optInt("duration"));
            settings.setTimeUnit(root.optInt("time_unit"));
            // optString returns an empty string when "left" is missing.
            settings.setLeft(root.optString("left"));
        } catch (Exception e) {
            return null;
        }
        return settings;
    }

    public int getDuration() {
        return duration;
    }
    public int getTimeUnit() {
        return timeUnit;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }
    public void setLeft(String left) {
        this.left = left;
    }
    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public String toString() {
        return "S_Settings{" +
                "duration=" + duration +
                ", timeUnit=" + timeUnit +
                ", left='" + left + '\'' +
                '}';
    }
}
