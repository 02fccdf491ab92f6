/*
 * Callbacks given an AsyncTask at its start, on success with data, and on error.
 */
package core.schoox.dashboard.employees.course_steps;

import android.os.AsyncTask;

public interface AsyncTaskCallback<Data, Error> {
    void onStarted(AsyncTask task);

    void onSuccess(AsyncTask task, Data data);

    void onError(AsyncTask task, Error error);
}
