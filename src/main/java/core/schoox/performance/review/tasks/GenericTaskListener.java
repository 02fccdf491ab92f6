/*
 * Generic callback reporting an AsyncTask's success data, failure error or cancellation, each
 * naming the sender.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface GenericTaskListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
