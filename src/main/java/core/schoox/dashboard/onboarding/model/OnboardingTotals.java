/*
 * Holds onboarding totals parsed from a JSON object: counts of onboardings, courses, curricula,
 * messages and assessments, plus a day figure. fromJson returns null for null or unparsable text,
 * and every missing key becomes 0. toString prints all fields under a short label.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

import org.json.JSONObject;

public class OnboardingTotals implements Serializable {
    private int onboardings;
    private int courses;
    private int curricula;
    private int messages;
    private int assessments;
    private int weeks;
    private int days;

    public static OnboardingTotals fromJson(String json) {
        if (json == null)
            return null;

        OnboardingTotals result = new OnboardingTotals();

        try {
            JSONObject jsonObject = new JSONObject(json);

            result.setOnboardings(jsonObject.optInt("onboardings"));
            result.setCourses(jsonObject.optInt("courses"));
            result.setCurricula(jsonObject.optInt("curricula"));
            result.setMessages(jsonObject.optInt("messages"));
            result.setAssessments(jsonObject.optInt("assessments"));
            // The day figure comes from the key "avg_days", so it holds an average rather than a
            // sum like the other fields.
            result.setDays(jsonObject.optInt("avg_days"));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holds the value read from "avg_days".
     */
    public int getDays() {
        return days;
    }

    public int getOnboardings() {
        return onboardings;
    }

    public int getWeeks() {
        return weeks;
    }

    public void setAssessments(int assessments) {
        this.assessments = assessments;
    }

    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setCurricula(int curricula) {
        this.curricula = curricula;
    }

    public void setDays(int days) {
        this.days = days;
    }


    public void setMessages(int messages) {
        this.messages = messages;
    }

    public void setOnboardings(int onboardings) {
        this.onboardings = onboardings;
    }


    @Override
    public String toString() {
        // The printed label does not match the class name.
        return "S_Aggregates{" +
                "onboardings=" + onboardings +
                ", courses=" + courses +
                ", curricula=" + curricula +
                ", messages=" + messages +
                ", assessments=" + assessments +
                ", weeks=" + weeks +
                ", days=" + days +
                '}';
    }
}
