package core.schoox.dashboard.employees.job_training;

import android.os.AsyncTask;

/**
 * Outcome of a paged dashboard task: its data with the offset (code) it was asked from, an error,
 * or its cancellation.
 */
public interface ProgressTaskCallback<Data, Error> {
    void onProgress(AsyncTask task, Data data, int code);

    void onError(AsyncTask task, Error error);

    void onCancel(AsyncTask task);
}
