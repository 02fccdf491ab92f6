/*
 * Employee variant that adds progress, a delayed percentage, an enrollment reason, a completion
 * time and an average score to the base employee fields. ActivityFeed uses it for the nested
 * "activity_employees" data array. fromJson reads the base fields as SkillsEmployee does, then the
 * training fields, and returns null only when the text is not an object or the status value cannot
 * be read. listFromJson parses each element and skips any that fail.
 */
package core.schoox.dashboard.onboarding.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingEmployee extends OnboardingEmployee {
    private int progress;
    private int delayedPercentage;
    private String enrollmentReason;
    private String timeCompleted;
    private int averageScore;

    /**
     * The declared return type is the base class, so callers must cast to reach the training
     * getters.
     */
    public static OnboardingEmployee fromJson(String json) {
        if (json == null)
            return null;

        TrainingEmployee employee = new TrainingEmployee();

        try {
            JSONObject jsonObject = new JSONObject(json);

            employee.setId(jsonObject.optLong("id"));
            employee.setName(jsonObject.optString("name"));
            employee.setPhoto(jsonObject.optString("photo"));
            employee.setProfileUrl(jsonObject.optString("profile_url"));
            employee.setUserDay(jsonObject.optString("userDay"));

            if (jsonObject.has("onBoardingStatus")) {
                JSONObject status = jsonObject.optJSONObject("onBoardingStatus");
                employee.setStatusClassName(status.optString("className"));
                employee.setStatusText(status.optString("text"));
            }

            employee.setProgress(jsonObject.optInt("progress"));
            // The JSON keys here mix camelCase and snake_case, so each key name must match the
            // payload exactly.
            employee.setDelayedPercentage(jsonObject.optInt("delayedPercentage"));
            employee.setEnrollmentReason(jsonObject.optString("enrollment_reason"));
            employee.setTimeCompleted(jsonObject.optString("timeCompleted"));
            // Integer.MIN_VALUE marks a missing score, which lets a real score of 0 be told apart
            // from no score; code that averages or displays scores has to check for it first.
            employee.setAverageScore(jsonObject.optInt("averageScore", Integer.MIN_VALUE));

        } catch (Exception e) {
            return null;
        }

        return employee;
    }

    /**
     * Returns an empty list when the input is not an array; any other element that fails is
     * dropped and the rest keep their order.
     */
    public static List<OnboardingEmployee> listFromJson(String json) {
        List<OnboardingEmployee> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                OnboardingEmployee item = fromJson(jsonArray.get(i).toString());
                if (item != null) {
                    list.add(item);
                }
            }

            return list;
        } catch (JSONException ignored) {
            return new ArrayList<>();
        }
    }

    public void setEnrollmentReason(String enrollmentReason) {
        this.enrollmentReason = enrollmentReason;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTimeCompleted(String timeCompleted) {
        this.timeCompleted = timeCompleted;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public int getDelayedPercentage() {
        return delayedPercentage;
    }

    public String getEnrollmentReason() {
        return enrollmentReason;
    }

    public int getProgress() {
        return progress;
    }

    public String getTimeCompleted() {
        return timeCompleted;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public void setDelayedPercentage(int delayedPercentage) {
        this.delayedPercentage = delayedPercentage;
    }
}
