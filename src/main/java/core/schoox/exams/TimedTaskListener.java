/*
 * Like TaskListener, except that success also delivers a long named startTime.
 */
package core.schoox.exams;

import android.os.AsyncTask;

public interface TimedTaskListener<Data, Error> {
    void onTaskCancelled(AsyncTask task);
    void onTaskFailed(AsyncTask task, Error error);
    void onTaskSucceeded(AsyncTask task, Data data, long startTime);
}
