/*
 * Holds the summary figures taken from the summary "data" object: training and assessment
 * percentages, onboarding count, average days and a flag for showing assessments. fromJson reads
 * the numbers from the nested "totalStats" object but reads the flag from the outer object it was
 * given.
 */
package core.schoox.home_page.summary;

import java.io.Serializable;

import org.json.JSONObject;

public class TotalStats implements Serializable {

    private double trainingCompletion;
    private double trainingOnTime;
    private double assessmentCompletion;
    private double assessmentOnTime;
    private int onboardingCount;
    private int averageDays;
    private boolean showAssessments;


    /**
     * Returns null for null input or when there is no "totalStats" object. optDouble gives NaN for
     * missing keys and optInt gives 0, so a totalStats holding only totalOnBoardings yields NaN
     * percentages, that count, and 0 average days.
     */
    public static TotalStats fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        TotalStats stats = new TotalStats();
        JSONObject data;

        try {
            data = object.getJSONObject("totalStats");
            stats.setTrainingCompletion(data.optDouble("totalTrainingCompleted"));
            stats.setTrainingOnTime(data.optDouble("totalTrainingOnTimeCompleted"));
            stats.setAssessmentCompletion(data.optDouble("totalRequestAssessmentCompleted"));
            stats.setAssessmentOnTime(data.optDouble("totalRequestAssessmentOnTimeCompleted"));
            stats.setOnboardingCount(data.optInt("totalOnBoardings"));
            stats.setAverageDays(data.optInt("averageDaysDuration"));
            // Read from object rather than data, so "showAssessments" sits beside "totalStats";
            // when absent it is false.
            stats.setShowAssessments(object.optBoolean("showAssessments"));
        } catch (Exception e) {
            return null;
        }
        return stats;
    }

    public int getAverageDays() {
        return averageDays;
    }

    public int getOnboardingCount() {
        return onboardingCount;
    }

    public double getAssessmentCompletion() {
        return assessmentCompletion;
    }

    public double getAssessmentOnTime() {
        return assessmentOnTime;
    }

    public double getTrainingCompletion() {
        return trainingCompletion;
    }

    public double getTrainingOnTime() {
        return trainingOnTime;
    }

    public boolean isShowAssessments() {
        return showAssessments;
    }

    public void setAverageDays(int averageDays) {
        this.averageDays = averageDays;
    }

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setOnboardingCount(int onboardingCount) {
        this.onboardingCount = onboardingCount;
    }

    public void setAssessmentCompletion(double assessmentCompletion) {
        this.assessmentCompletion = assessmentCompletion;
    }

    public void setAssessmentOnTime(double assessmentOnTime) {
        this.assessmentOnTime = assessmentOnTime;
    }

    public void setTrainingCompletion(double trainingCompletion) {
        this.trainingCompletion = trainingCompletion;
    }

    public void setTrainingOnTime(double trainingOnTime) {
        this.trainingOnTime = trainingOnTime;
    }
}
