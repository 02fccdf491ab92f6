/*
 * Receives SaveGlobalReviewTask's outcome: a parsed SaveResponse on success, null on failure, or
 * cancellation.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface GlobalReviewListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
