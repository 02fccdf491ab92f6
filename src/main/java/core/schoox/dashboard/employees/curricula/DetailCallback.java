/*
 * Reports a detail task's progress: onStart before the request, then success with the data, an
 * error, or cancellation.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.AsyncTask;

public interface DetailCallback<Data, Error> {
    void onStart(CurriculumDetailResult details);
    void onSuccess(AsyncTask task, Data data);
    void onError(AsyncTask task, Error error);
    void onCancelled(AsyncTask task);
}
