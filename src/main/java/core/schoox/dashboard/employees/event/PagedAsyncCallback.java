/*
 * Result callback for paged background tasks: onSuccess also receives the start offset of the page
 * that was loaded.
 */
package core.schoox.dashboard.employees.event;

import android.os.AsyncTask;

public interface PagedAsyncCallback<Data, Error> {

    void onError(AsyncTask task, Error error);

    void onCancelled(AsyncTask task);

    void onSuccess(AsyncTask task, Data response, int start);
}
