/*
 * Callbacks an exam results request uses to report its start, success, cancellation or error.
 */
package core.schoox.dashboard.employees.exam;

import android.os.AsyncTask;

public interface ExamDetailCallback<Data, Error>
{
	void onPreExecute(ExamDetailResult result);

	void onSuccess(AsyncTask task, Data exam);

	void onCancelled(AsyncTask task);

	void onError(AsyncTask task, Error error);
}
