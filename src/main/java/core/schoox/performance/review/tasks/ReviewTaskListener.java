/*
 * Generic callback for an AsyncTask's success data, failure error or cancellation, naming the
 * sender.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface ReviewTaskListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
