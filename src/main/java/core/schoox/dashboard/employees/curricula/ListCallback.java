/*
 * Reports a list task's outcome: its data with the start offset, an error, or cancellation.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.AsyncTask;

public interface ListCallback<Data, Error> {
    void onSuccess(AsyncTask task, Data data, int page);
    void onError(AsyncTask task, Error error);
    void onCancelled(AsyncTask task);
}
