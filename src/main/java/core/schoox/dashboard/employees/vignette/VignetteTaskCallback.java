/*
 * Receives the outcome of a members page task; page carries the request offset.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.AsyncTask;

public interface VignetteTaskCallback<Data, Error> {
	void onSuccess(AsyncTask current, Data result, int page);

	void onError(AsyncTask current, Error error);

	void onCancelled(AsyncTask current);
}
