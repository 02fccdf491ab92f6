package core.schoox.exams;

import android.os.AsyncTask;

/**
 * Handler for a task's success, failure or cancellation.
 */
public interface TaskResultHandler<Data, Error> {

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
