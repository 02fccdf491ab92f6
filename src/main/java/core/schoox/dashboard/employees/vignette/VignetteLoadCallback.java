/*
 * Receives the start, success, failure and cancellation of a dashboard load task.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.AsyncTask;

public interface VignetteLoadCallback<Data, Error> {
	void onSuccess(AsyncTask current, Data result);

	void onError(AsyncTask current, Error error);

	void onCancelled(AsyncTask current);

	void onPreExecute(VignetteItem item);
}
