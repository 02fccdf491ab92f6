/*
 * Models the dashboard totals and the list of onboardings returned by the all-onboardings request.
 * parse reads a required data object, then an optional onBoarding section holding the list and a
 * more flag. It also reads an optional totalStats section whose keys carry a total prefix.
 * OnboardingFragment reads these values to fill its progress bars, texts and metrics list.
 */
package core.schoox.my_onboarding;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnboardingSummary implements Serializable {

    /**
     * averageDays comes from averageDaysDuration; both counts stay 0 without totalStats.
     */
    private long totalOnBoardings, averageDays;
    private double requestAssessmentCompleted, requestAssessmentOnTimeCompleted, trainingCompleted, trainingOnTimeCompleted;
    /**
     * hasMore mirrors the onBoarding section's more flag; showAssessments decides whether the
     * fragment shows its assessment rows and how the adapter is built.
     */
    private boolean hasMore, showAssessments;

    private ArrayList<OnboardingItem> items;

    public static OnboardingSummary parse(String response) {
        OnboardingSummary summary = new OnboardingSummary();
        try {
            // Missing data throws here and becomes a null result through the catch.
            JSONObject data = new JSONObject(response).getJSONObject("data");

            summary.setShowAssessments(data.optBoolean("showAssessments", false));

            // The list is created before the section check, so items is an empty list, not null,
            // when onBoarding is absent; the fragment then hides its list.
            ArrayList<OnboardingItem> list = new ArrayList<>();
            JSONObject onBoarding = data.optJSONObject("onBoarding");
            if (onBoarding != null) {
                summary.setHasMore(onBoarding.optBoolean("more", false));
                JSONArray listArray = onBoarding.optJSONArray("list");
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); ++i) {
                        list.add(OnboardingItem.parse(listArray.getJSONObject(i)));
                    }
                }
            }
            summary.setItems(list);

            JSONObject totalStats = data.optJSONObject("totalStats");
            if (totalStats != null) {
                summary.setAverageDays(totalStats.optLong("averageDaysDuration", 0L));
                summary.setTotalOnBoardings(totalStats.optLong("totalOnBoardings", 0L));
                // The assessment and training figures are shown by the fragment as percentages
                // with up to two decimals, so 66.666 is shown as 66.67.
                summary.setRequestAssessmentCompleted(totalStats.optDouble("totalRequestAssessmentCompleted", 0d));
                summary.setRequestAssessmentOnTimeCompleted(totalStats.optDouble("totalRequestAssessmentOnTimeCompleted", 0d));
                summary.setTrainingCompleted(totalStats.optDouble("totalTrainingCompleted", 0d));
                summary.setTrainingOnTimeCompleted(totalStats.optDouble("totalTrainingOnTimeCompleted", 0d));
            }

            return summary;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            // Any parse error returns null, which the fragment reports as a network error.
            return null;
        }
    }

    public long getAverageDays() {
        return averageDays;
    }

    public ArrayList<OnboardingItem> getItems() {
        return items;
    }

    public long getTotalOnBoardings() {
        return totalOnBoardings;
    }

    public double getRequestAssessmentCompleted() {
        return requestAssessmentCompleted;
    }

    public double getRequestAssessmentOnTimeCompleted() {
        return requestAssessmentOnTimeCompleted;
    }

    public double getTrainingCompleted() {
        return trainingCompleted;
    }

    public double getTrainingOnTimeCompleted() {
        return trainingOnTimeCompleted;
    }

    /**
     * Read by the fragment into its hasMore field.
     */
    public boolean hasMore() {
        return hasMore;
    }

    public boolean shouldShowAssessments() {
        return showAssessments;
    }

    public void setAverageDays(long averageDays) {
        this.averageDays = averageDays;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(ArrayList<OnboardingItem> items) {
        this.items = items;
    }

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setTotalOnBoardings(long totalOnBoardings) {
        this.totalOnBoardings = totalOnBoardings;
    }

    public void setRequestAssessmentCompleted(double requestAssessmentCompleted) {
        this.requestAssessmentCompleted = requestAssessmentCompleted;
    }

    public void setRequestAssessmentOnTimeCompleted(double requestAssessmentOnTimeCompleted) {
        this.requestAssessmentOnTimeCompleted = requestAssessmentOnTimeCompleted;
    }

    public void setTrainingCompleted(double trainingCompleted) {
        this.trainingCompleted = trainingCompleted;
    }

    public void setTrainingOnTimeCompleted(double trainingOnTimeCompleted) {
        this.trainingOnTimeCompleted = trainingOnTimeCompleted;
    }
}
