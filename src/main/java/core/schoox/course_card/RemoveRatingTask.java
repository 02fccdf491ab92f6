/*
 * Asks the server, on a background thread, to remove a rating on the course identified by cid. The
 * raw response goes to a CourseCardCallbacks listener through onStringReceived on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class RemoveRatingTask extends AsyncTask<String, Void, String> {

    private long cid;

    private CourseCardCallbacks callback;

    RemoveRatingTask(CourseCardCallbacks callback, long cid) {
        this.cid = cid;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String request = SchooxUtils.mobileApiUrl + "course/panel/actions/actions.php?action=removeRating&cid=" + cid;
            String serverResponse = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), request, true);
            if (serverResponse != null && !serverResponse.equalsIgnoreCase("")) {
                return serverResponse;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (callback != null) {
            callback.onStringReceived(s);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onStringReceived(null);
        }
    }
}
