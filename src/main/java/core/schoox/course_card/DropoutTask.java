package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * Drops the user out of a course by requesting the URL given as the first execute argument, and
 * hands the raw reply (null on failure) to the callback's onStatusReceived.
 */
class DropoutTask extends AsyncTask<String, Void, String> {

    private NetworkCallback callback;

    public DropoutTask(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), urls[0], true);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        if (callback != null) {
            callback.onStatusReceived(response);
        }
    }
}
