/*
 * Callback for an AsyncTask whose success reports the data together with an int position.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface ProgressTaskListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data, int position);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
