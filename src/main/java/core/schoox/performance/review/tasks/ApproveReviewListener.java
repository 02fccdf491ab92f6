/*
 * Receives ApproveReviewTask's outcome: the raw reply on success, null on failure, or
 * cancellation.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface ApproveReviewListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data);

    void onFailure(AsyncTask sender, Error error);

    void onCancel(AsyncTask sender);
}
