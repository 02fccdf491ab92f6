package core.schoox.exams;

import android.os.AsyncTask;

/**
 * Observer of the three possible outcomes of a task.
 */
public interface TaskObserver<Data, Error> {
    /**
     * Called if the task ends without throwing an exception.
     */
    void onTaskSucceeded(AsyncTask task, Data data);

    /**
     * Called if the task ends by throwing an exception.
     */
    void onTaskFailed(AsyncTask task, Error error);

    /**
     * Called if the task has been canceled.
     */
    void onTaskCancelled(AsyncTask task);

}
