package core.schoox.dashboard.employees.job_training;

import android.os.AsyncTask;

/**
 * Outcome of a dashboard task: success with its data, an error, or its cancellation.
 */
public interface TaskCallback<Data, Error> {
    void onSuccess(AsyncTask task, Data data);

    void onError(AsyncTask task, Error error);

    void onCancel(AsyncTask task);
}
