/*
 * Callback contract that reports an AsyncTask's start, its typed error, or its data with an int
 * error code.
 */
package core.schoox.dashboard.employees.course;

import android.os.AsyncTask;

public interface AsyncTaskCallback<Data, Error> {
    void onStart(AsyncTask asyncTask);

    void onError(AsyncTask asyncTask, Error error);

    void onResult(AsyncTask asyncTask, Data data, int errorCode);
}
