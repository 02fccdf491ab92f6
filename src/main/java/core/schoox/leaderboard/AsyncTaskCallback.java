/*
 * Callback for an AsyncTask's start, error and result, each receiving the task.
 */
package core.schoox.leaderboard;

import android.os.AsyncTask;

public interface AsyncTaskCallback<Data, Error> {
    void onStarted(AsyncTask task);

    void onError(AsyncTask task, Error error);

    void onResult(AsyncTask task, Data result);
}
