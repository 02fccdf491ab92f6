/*
 * Reports a background task's result, error or cancellation back, together with the task itself.
 */
package core.schoox.dashboard.employees.general;

import android.os.AsyncTask;

public interface GeneralDashboardCallback<Data, Error> {
    void onResult(AsyncTask task, Data data);
    void onError(AsyncTask task, Error error);

    void onCancelled(AsyncTask task);
}
