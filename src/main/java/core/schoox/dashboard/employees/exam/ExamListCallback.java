/*
 * Callbacks an exam list request uses to report its outcome, passing the start offset on success.
 */
package core.schoox.dashboard.employees.exam;

import android.os.AsyncTask;

public interface ExamListCallback<Data, Error>
{
	void onSuccess(AsyncTask task, Data exams, int start);

	void onCancelled(AsyncTask task);

	void onError(AsyncTask task, Error error);
}
