/*
 * Mirrors AccessCallback: an AsyncTask reports success with data, an error value, or cancellation.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

public interface UploadCallback<Data, Error> {
    public void onSuccess(AsyncTask task, Data data);
    public void onError(AsyncTask task, Error errorReportId);
    public void onCancelled(AsyncTask asyncTask);
}
