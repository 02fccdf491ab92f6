/*
 * Runs a GET on the first execute argument and reports to the listener twice. It calls onTagChosen
 * with the constructor URL before the request starts, and onPairChosen with the response and that
 * same URL when it finishes.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;

class LoadPreparedTask extends AsyncTask<String,Void,String> {
    private ContentActionListener callback;
    private String url;

    LoadPreparedTask(String url, ContentActionListener listener) {
        super();
        this.url = url;
        callback = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), params[0], true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        if (callback != null)
            callback.onTagChosen(url);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null)
            callback.onPairChosen(result, url);
    }
}
