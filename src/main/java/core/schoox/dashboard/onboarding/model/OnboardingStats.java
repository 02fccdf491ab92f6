/*
 * Holds the dashboard summary: an employee count and four fractional figures for training and
 * assessments, overall and on time. fromJson returns null for null or unparsable text. Otherwise
 * every field is filled, with a missing employee count becoming 0.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

import org.json.JSONObject;

public class OnboardingStats implements Serializable {
    private int employees;
    private double training;
    private double trainingOnTime;
    private double assessments;
    private double assessmentsOnTime;

    public static OnboardingStats fromJson(String json) {
        if (json == null)
            return null;

        OnboardingStats result = new OnboardingStats();

        try {
            JSONObject object = new JSONObject(json);

            result.setEmployees(object.optInt("employees"));
            // optDouble without a default gives NaN for a missing or non-numeric key, so these
            // four figures can be NaN while employees falls back to 0. Code that formats or
            // compares them has to allow for NaN.
            result.setTraining(object.optDouble("training"));
            result.setTrainingOnTime(object.optDouble("trainingOnTime"));
            result.setAssessments(object.optDouble("assessments"));
            result.setAssessmentsOnTime(object.optDouble("assessmentsOnTime"));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public double getAssessments() {
        return assessments;
    }

    public double getAssessmentsOnTime() {
        return assessmentsOnTime;
    }

    public int getEmployees() {
        return employees;
    }

    public double getTraining() {
        return training;
    }

    public double getTrainingOnTime() {
        return trainingOnTime;
    }

    public void setAssessments(double assessments) {
        this.assessments = assessments;
    }

    public void setAssessmentsOnTime(double assessmentsOnTime) {
        this.assessmentsOnTime = assessmentsOnTime;
    }

    public void setEmployees(int employees) {
        this.employees = employees;
    }

    public void setTraining(double training) {
        this.training = training;
    }

    public void setTrainingOnTime(double trainingOnTime) {
        this.trainingOnTime = trainingOnTime;
    }
}
