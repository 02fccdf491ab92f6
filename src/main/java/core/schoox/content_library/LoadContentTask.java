/*
 * Fetches the URL passed as the first execute argument with a GET request off the UI thread. It
 * then passes the response, together with the code and target given at construction, to
 * onItemChosen.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class LoadContentTask extends AsyncTask<String, Void, String> {
    private ContentItem2 target;
    private final int code;
    private ContentActionListener callback;

    LoadContentTask(ContentItem2 target, int code, ContentActionListener listener) {
        this.target = target;
        this.code = code;
        callback = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {


            // A NullPointerException during the request is logged and becomes a null result, which
            // the listener still receives.
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), params[0], true);
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (callback != null)
            callback.onItemChosen(s, code, target);
    }
}
