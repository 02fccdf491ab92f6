/*
 * Holds the parsed result of the training-totals request. parse reads the object under the
 * top-level "data" key and copies counter, loadMore and backgroundReport when present. It also
 * turns the "trainings" value into a list through JobTrainingItem.parseList. It returns null for a
 * null response, a missing "data" object or any parse error, and TrainingTotalsTask reports that
 * null as onError.
 */
package core.schoox.dashboard.employees.job_training;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrainingsResponse {
    private boolean backgroundReport;
    private int counter;
    private boolean loadMore;
    /**
     * Starts as an empty list, so getTrainings returns an empty list rather than null when the
     * response has no "trainings" key.
     */
    private List<JobTrainingItem> trainings = new ArrayList<>();

    public static TrainingsResponse parse(String response) {
        // This is the object that is filled and returned on success.
        TrainingsResponse entError = new TrainingsResponse();
        if (response != null) {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                if (data.has("counter")) {
                    entError.setCounter(data.optInt("counter"));
                }
                if (data.has("loadMore")) {
                    entError.setLoadMore(data.optBoolean("loadMore"));
                }
                if (data.has("backgroundReport")) {
                    entError.setBackgroundReport(data.optBoolean("backgroundReport"));
                }
                if (data.has("trainings")) {
                    // The value is converted back to text before parsing. A value that is not an
                    // array fails inside parseList and yields an empty list, not an error.
                    entError.setTrainings(JobTrainingItem.parseList(data.get("trainings").toString()));
                }
                return entError;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public List<JobTrainingItem> getTrainings() {
        return this.trainings;
    }

    public boolean isBackgroundReport() {
        return this.backgroundReport;
    }

    public boolean isLoadMore() {
        return this.loadMore;
    }

    public void setBackgroundReport(boolean backgroundReport) {
        this.backgroundReport = backgroundReport;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setTrainings(List<JobTrainingItem> trainings) {
        this.trainings = trainings;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
