/*
 * Callback contract the prerequisite tasks use to report success, failure or cancellation.
 */
package core.schoox.prerequisites;

import android.os.AsyncTask;

public interface AsyncCallback<Data, Error> {
    void onSuccess(AsyncTask asyncTask, Data data);

    void onFailure(AsyncTask asyncTask, Error error);

    void onCancelled(AsyncTask asyncTask);
}
