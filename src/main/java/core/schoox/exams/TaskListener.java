/*
 * Receives an AsyncTask's outcome: cancelled, failed with an error, or succeeded with data.
 */
package core.schoox.exams;

import android.os.AsyncTask;

public interface TaskListener<Data, Error> {
    void onTaskCancelled(AsyncTask task);

    void onTaskFailed(AsyncTask task, Error error);

    void onTaskSucceeded(AsyncTask task, Data data);
}
