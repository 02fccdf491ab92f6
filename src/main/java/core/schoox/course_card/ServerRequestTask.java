/*
 * Sends a request for the URL passed as the first execute argument on a background thread through
 * the shared ApiClient, then hands the response string to the callback on the main thread if a
 * callback was given.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;

public class ServerRequestTask extends AsyncTask<String, Void, String> {

    private CourseCardCallbacks callback;
    public ServerRequestTask(CourseCardCallbacks callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = strings[0];
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onStringSent(result);
        }
    }
}
