/*
 * Models the detail of a single onboarding, parsed from the reply of the one-onboarding request.
 * parse requires a data object and then reads four optional sections: onBoardingProfile,
 * processDetails, totalStats and activities. Each section is skipped when absent, so its fields
 * keep their defaults. The activity list feeds hasCompletedActivity and hasInProgressActivity,
 * which test activity type codes and depend on the activities section having been present.
 */
package core.schoox.my_onboarding;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnboardingProfile implements Serializable {

    private String title, assignmentDate, assignmentDateLabel, currentDayLabel, currentDayProcessStatus, currentDayValue;
    /**
     * duration and timeUnit come together from the onBoardingProfile section and stay 0 when that
     * section is absent.
     */
    private long duration, timeUnit;
    /**
     * These totals come from totalStats; trainingDelayed is a double here, while OnboardingItem
     * stores it as a long.
     */
    private double requestAssessmentCompleted, trainingCompleted, trainingOnTimeCompleted, totalDuration, trainingDelayed;
    /**
     * moreActivities mirrors the activities section's more flag and stays false without that
     * section.
     */
    private boolean moreActivities, showAssessments;

    /**
     * Null until parse finds an activities object; after that it is a list, empty when the list
     * array is missing.
     */
    private ArrayList<OnboardingActivity> activities;

    public static OnboardingProfile parse(String response) {
        OnboardingProfile profile = new OnboardingProfile();
        try {
            JSONObject json = new JSONObject(response);
            // getJSONObject throws when data is missing, and the catch turns that into a null
            // profile; the sections below use opt lookups, which return null for absent keys
            // instead of throwing.
            JSONObject data = json.getJSONObject("data");

            // showAssessments is read from data itself, outside the sections, and defaults to
            // false.
            profile.setShowAssessments(data.optBoolean("showAssessments", false));

            JSONObject onBoardingProfile = data.optJSONObject("onBoardingProfile");
            if(onBoardingProfile != null){
                profile.setTitle(onBoardingProfile.optString("title"));
                profile.setDuration(onBoardingProfile.optLong("duration", 0L));
                profile.setTimeUnit(onBoardingProfile.optLong("timeUnit", 0L));
            }

            JSONObject processDetails = data.optJSONObject("processDetails");
            if (processDetails != null) {
                profile.setAssignmentDate(processDetails.optString("assignmentDate"));
                profile.setAssignmentDateLabel(processDetails.optString("assignmentDateLabel"));
                profile.setCurrentDayLabel(processDetails.optString("currentDayLabel"));
                profile.setCurrentDayProcessStatus(processDetails.optString("currentDayProcessStatus"));
                profile.setCurrentDayValue(processDetails.optString("currentDayValue"));
            }

            JSONObject totalStats = data.optJSONObject("totalStats");
            if (totalStats != null) {
                profile.setRequestAssessmentCompleted(totalStats.optDouble("requestAssessmentCompleted", 0d));
                profile.setTotalDuration(totalStats.optDouble("totalDuration", 0d));
                profile.setTrainingCompleted(totalStats.optDouble("trainingCompleted", 0d));
                profile.setTrainingDelayed(totalStats.optDouble("trainingDelayed", 0d));
                profile.setTrainingOnTimeCompleted(totalStats.optDouble("trainingOnTimeCompleted", 0d));
            }

            JSONObject activities = data.optJSONObject("activities");
            if (activities != null) {
                profile.setMoreActivities(activities.optBoolean("more", false));
                ArrayList<OnboardingActivity> list = new ArrayList<>();
                JSONArray listArray = activities.optJSONArray("list");
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); ++i) {
                        // Each element is parsed separately; getJSONObject throws if an element is
                        // not an object, failing the whole parse.
                        list.add(OnboardingActivity.parse(listArray.getJSONObject(i)));
                    }
                }
                // Set even when empty so the type checks can iterate.
                profile.setActivities(list);
            }

            return profile;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            // Any exception, from malformed JSON or a missing data object, is logged and yields
            // null, which FetchOneOnboardingTask posts as its result.
            return null;
        }
    }

    public ArrayList<OnboardingActivity> getActivities() {
        return activities;
    }

    public String getAssignmentDate() {
        return assignmentDate;
    }

    public String getAssignmentDateLabel() {
        return assignmentDateLabel;
    }

    public String getCurrentDayLabel() {
        return currentDayLabel;
    }

    public String getCurrentDayValue() {
        return currentDayValue;
    }

    public long getDuration() {
        return duration;
    }

    public double getRequestAssessmentCompleted() {
        return requestAssessmentCompleted;
    }

    public double getTrainingCompleted() {
        return trainingCompleted;
    }

    public double getTrainingDelayed() {
        return trainingDelayed;
    }

    public double getTrainingOnTimeCompleted() {
        return trainingOnTimeCompleted;
    }

    /**
     * Scans activities for the first one with type 4. For example, types [1, 4] return true at the
     * second element, and an empty list returns false. activities must be non-null, so this suits
     * only profiles whose reply had an activities section.
     */
    public boolean hasCompletedActivity() {
        for(OnboardingActivity a: activities) {
            if (a.getType() == 4L) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any activity has type 1 or 2; types [3, 4] give false. The same non-null
     * requirement on activities applies.
     */
    public boolean hasInProgressActivity() {
        for(OnboardingActivity a: activities) {
            if (a.getType() == 1L || a.getType() == 2L) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMoreActivities() {
        return moreActivities;
    }

    public boolean shouldShowAssessments() {
        return showAssessments;
    }

    public void setActivities(ArrayList<OnboardingActivity> activities) {
        this.activities = activities;
    }

    public void setAssignmentDate(String assignmentDate) {
        this.assignmentDate = assignmentDate;
    }

    public void setAssignmentDateLabel(String assignmentDateLabel) {
        this.assignmentDateLabel = assignmentDateLabel;
    }

    public void setCurrentDayLabel(String currentDayLabel) {
        this.currentDayLabel = currentDayLabel;
    }

    public void setCurrentDayProcessStatus(String currentDayProcessStatus) {
        this.currentDayProcessStatus = currentDayProcessStatus;
    }

    public void setCurrentDayValue(String currentDayValue) {
        this.currentDayValue = currentDayValue;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMoreActivities(boolean moreActivities) {
        this.moreActivities = moreActivities;
    }

    public void setRequestAssessmentCompleted(double requestAssessmentCompleted) {
        this.requestAssessmentCompleted = requestAssessmentCompleted;
    }

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setTimeUnit(long timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTrainingCompleted(double trainingCompleted) {
        this.trainingCompleted = trainingCompleted;
    }

    public void setTrainingDelayed(double trainingDelayed) {
        this.trainingDelayed = trainingDelayed;
    }

    public void setTrainingOnTimeCompleted(double trainingOnTimeCompleted) {
        this.trainingOnTimeCompleted = trainingOnTimeCompleted;
    }
}
