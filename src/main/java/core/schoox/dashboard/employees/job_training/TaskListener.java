package core.schoox.dashboard.employees.job_training;

import android.os.AsyncTask;

/**
 * Outcome of a dashboard task: its result, an error, or its cancellation.
 */
public interface TaskListener<Data, Error> {
    void onResult(AsyncTask task, Data data);

    void onError(AsyncTask task, Error error);

    void onCancel(AsyncTask task);
}
