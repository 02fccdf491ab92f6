package core.schoox.exams;

import android.os.AsyncTask;

/**
 * Same as TaskCallback, but success also receives a long value; DeleteAttemptTask passes the
 * attempt id there.
 */
public interface TimedTaskCallback<Data, Error> {

    /**Called if the task ends without an exception.
     * If an exception is encountered, next callback will be onTaskFailed.
     * Can be called on main thread (UI).
     */
    void onTaskSucceeded(AsyncTask task, Data data, long startTime);

    /**Called if the task ends with an exception.
     * Can be called on main thread (UI).
     */
    void onTaskFailed(AsyncTask task, Error error);

    /**Called if the task has been cancelled.
     * Can be called on main thread (UI).
     */
    void onTaskCancelled(AsyncTask task);
}
