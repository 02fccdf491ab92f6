/*
 * Callback for an AsyncTask whose success also carries an int position alongside the data.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface IndexedTaskListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data, int position);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
