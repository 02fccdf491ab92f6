package core.schoox.dashboard.employees.career_path;

import android.os.AsyncTask;

/**
 * Callback that reports the progress and outcome of an {@link android.os.AsyncTask}.
 */
public interface AsyncTaskProgressCallback<Data, Error> {

    /**
     * When the {@link android.os.AsyncTask} is progressing.
     *
     * @param value <p> The progress value.</p>.
     */
    void onProgress(MembersState value);

    /**
     * When the {@link android.os.AsyncTask} gets completed.
     *
     * @param task <p>The task that just finished.</p>
     */
    void onSuccess(AsyncTask task, Data result);

    /**
     * When the task fails.
     *
     * @param task  <p>The task that was executing.</p>
     * @param error <p>The reported error.</p>
     */
    void onError(AsyncTask task, Error error);

    /**
     * When the {@link android.os.AsyncTask} is cancelled.
     *
     * @param task <p>The task that was running.</p>
     */
    void onCancelled(AsyncTask task);
}
