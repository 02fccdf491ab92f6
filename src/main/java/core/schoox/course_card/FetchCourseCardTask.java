/*
 * Runs a GET for the first URL on a background thread and passes the body to the callback's
 * onResponseReceived on the main thread. Any exception is logged, and the callback then receives
 * null.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class FetchCourseCardTask extends AsyncTask<String, Void, String> {

    private NetworkCallback callback;

    public FetchCourseCardTask(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        String result = null;
        try {
            result = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), urls[0], true);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // With no callback, the result is dropped.
        if (callback != null) {
            callback.onResponseReceived(response);
        }
    }
}
