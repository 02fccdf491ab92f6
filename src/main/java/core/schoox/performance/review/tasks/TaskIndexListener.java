/*
 * Callback for an AsyncTask whose success carries an int position along with the data.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface TaskIndexListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data, int position);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
