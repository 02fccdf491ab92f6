/*
 * Fetches a URL off the main thread through ApiClient and reports to a CardActionListener, tagging
 * each callback with the key given at construction.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;

class RemoteStringTask extends AsyncTask<String, Void, String> {

    private CardActionListener callback;
    private String requestKey;

    RemoteStringTask(String type, CardActionListener callback) {
        this.requestKey = type;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used as the request target, so execute must be called with at
        // least one string.
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), strings[0], true);
    }

    @Override
    protected void onPostExecute(String s) {
        if(callback != null) {
            // The raw response string, whatever it contains, is handed to onActionFailed together
            // with the key.
            callback.onActionFailed(s, requestKey);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(callback != null) {
            callback.onMessage(requestKey);
        }
    }

}
