/*
 * Generic three-way task callback: a typed result, a typed error, or cancellation.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

public interface TaskCallback<Data, Error> {
    void onSuccess(AsyncTask task, Data data);
    void onError(AsyncTask task, Error error);
    void onCancelled(AsyncTask task);
}
