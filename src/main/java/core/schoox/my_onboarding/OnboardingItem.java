/*
 * Holds one onboarding entry of the summary list, parsed from a JSON object whose keys carry an
 * onBoarding prefix for duration, id and title. The fragment's metric click reads id and title to
 * open the profile screen, and the training and skills figures are exposed through getters.
 */
package core.schoox.my_onboarding;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class OnboardingItem implements Serializable {

    private long duration;
    private String id, title;
    private double skillsCompleted, skillsOnTimeCompleted, trainingCompleted, trainingOnTimeCompleted;
    /**
     * trainingDelayed is parsed as a long, unlike the other figures, which are doubles.
     */
    private long trainingDelayed;

    /**
     * Key names differ from the field names: onBoardingDuration goes to duration, onBoardingId to
     * id, onBoardingTitle to title. id and title default to an empty string, so a missing key
     * gives an empty string rather than null when they are later put into bundle extras.
     */
    public static OnboardingItem parse(JSONObject data) {
        OnboardingItem item = new OnboardingItem();
        try {
            item.setDuration(data.optLong("onBoardingDuration", 0L));
            item.setId(data.optString("onBoardingId", ""));
            item.setTitle(data.optString("onBoardingTitle", ""));
            item.setSkillsCompleted(data.optDouble("skillsCompleted", 0d));
            item.setSkillsOnTimeCompleted(data.optDouble("skillsOnTimeCompleted", 0d));
            item.setTrainingCompleted(data.optDouble("trainingCompleted", 0d));
            item.setTrainingDelayed(data.optLong("trainingDelayed", 0L));
            item.setTrainingOnTimeCompleted(data.optDouble("trainingOnTimeCompleted", 0d));
            return item;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            // Logged failures return null in place of an item.
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getSkillsCompleted() {
        return skillsCompleted;
    }

    public double getSkillsOnTimeCompleted() {
        return skillsOnTimeCompleted;
    }

    public double getTrainingCompleted() {
        return trainingCompleted;
    }

    public double getTrainingOnTimeCompleted() {
        return trainingOnTimeCompleted;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSkillsCompleted(double skillsCompleted) {
        this.skillsCompleted = skillsCompleted;
    }

    public void setSkillsOnTimeCompleted(double skillsOnTimeCompleted) {
        this.skillsOnTimeCompleted = skillsOnTimeCompleted;
    }

    public void setTrainingCompleted(double trainingCompleted) {
        this.trainingCompleted = trainingCompleted;
    }

    public void setTrainingDelayed(long trainingDelayed) {
        this.trainingDelayed = trainingDelayed;
    }

    public void setTrainingOnTimeCompleted(double trainingOnTimeCompleted) {
        this.trainingOnTimeCompleted = trainingOnTimeCompleted;
    }
}
