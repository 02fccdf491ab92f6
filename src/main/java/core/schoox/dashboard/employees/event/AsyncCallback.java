package core.schoox.dashboard.employees.event;

import android.os.AsyncTask;

/**
 * Result callbacks for an AsyncTask that loads Data or fails with Error.
 */
public interface AsyncCallback<Data, Error> {

    /**
     * Response error handling callback
     *
     * @param task  reference to the running task
     * @param error error details
     */
    void onError(AsyncTask task, Error error);

    /**
     * Handle task cancellation
     *
     * @param task Task reference
     */
    void onCancelled(AsyncTask task);

    /**
     * Handle task result
     *
     * @param response Result in desired Data type
     */
    void onSuccess(AsyncTask task, Data response);
}
