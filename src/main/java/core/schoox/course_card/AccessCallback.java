/*
 * Callback contract for an AsyncTask that reports success with data, failure with an error, or
 * cancellation.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

public interface AccessCallback<Data, Error> {
    public void onSuccess(AsyncTask task, Data data);
    public void onError(AsyncTask task, Error error);
    public void onCancelled(AsyncTask asyncTask);
}
