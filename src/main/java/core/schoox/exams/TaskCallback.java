package core.schoox.exams;

import android.os.AsyncTask;

/**
 * Receives the outcome of an AsyncTask through one of these three methods.
 */
public interface TaskCallback<Data, Error> {

    /**Called if the task ends without an exception.
     * If an exception is encountered, next callback will be onTaskFailed.
     * Can be called on main thread (UI).
     */
    void onTaskSucceeded(AsyncTask task, Data data);

    /**Called if the task ends with an exception.
     * Can be called on main thread (UI).
     */
    void onTaskFailed(AsyncTask task, Error error);

    /**Called if the task has been cancelled.
     * Can be called on main thread (UI).
     */
    void onTaskCancelled(AsyncTask task);
	
}
