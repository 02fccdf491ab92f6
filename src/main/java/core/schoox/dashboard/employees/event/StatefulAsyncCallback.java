/*
 * Callback for AsyncTask results that also has an onLoaded hook receiving finished EventDetails.
 */
package core.schoox.dashboard.employees.event;

import android.os.AsyncTask;

public interface StatefulAsyncCallback<Data, Error> {

    void onError(AsyncTask task, Error error);

    void onCancelled(AsyncTask task);

    void onSuccess(AsyncTask task, Data response);

    void onLoaded(EventDetails detail);
}
