/*
 * Fetches course lists off the main thread: the request URL is the first two strings given to
 * execute, joined together. The reply is parsed with CreateCourseLists.parse, and the result is
 * passed to the callback's onItemsLoaded on the main thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class UrlFetchTask extends AsyncTask<String, Void, CreateCourseLists> {

    private NetworkCallback callback;
    String requestUrl;

    public UrlFetchTask(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected CreateCourseLists doInBackground(String... strings) {
        CreateCourseLists content = null;
        try {
            // execute needs at least two strings, a base and a path. The joined URL is kept in
            // requestUrl.
            requestUrl = strings[0] + strings[1];
            content = CreateCourseLists.parse(ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), requestUrl, true));
        } catch (NullPointerException ex) {
            SchooxUtils.logError(ex);
        }
        return content;
    }

    @Override
    protected void onPostExecute(CreateCourseLists content) {
        if (callback != null) callback.onItemsLoaded(content);
    }
}
