/*
 * Generic callback reporting an AsyncTask's success data, failure error or cancellation to the
 * caller.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface SimpleTaskListener<Data, Error> {
    void onSuccess(AsyncTask task, Data data);

    void onFailure(AsyncTask task, Error error);

    void onCancel(AsyncTask task);
}
