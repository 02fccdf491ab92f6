/*
 * Generic listener contract for an AsyncTask, reporting success with data, failure with an error,
 * or cancellation.
 */
package core.schoox.groups;

import android.os.AsyncTask;

public interface TaskCallback<Data, Error> {
    public abstract void onSuccess(AsyncTask task, Data data);
    public abstract void onFailure(AsyncTask task, Error error);
    public abstract void onCancel(AsyncTask task);
}
