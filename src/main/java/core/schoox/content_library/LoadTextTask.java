/*
 * Runs a GET on the URL passed as the first execute argument off the UI thread and hands the
 * response string to the listener's onNameChosen; with a null listener the result is dropped.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;

class LoadTextTask extends AsyncTask<String,Void,String> {
    private ContentActionListener callback;

    LoadTextTask(ContentActionListener listener) {
        super();
        callback = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), params[0], true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        if (callback != null)
            callback.onNameChosen(s);
    }
}
