/*
 * Loads a course's steps off the main thread with a GET request, then passes the parsed
 * CourseStepsData, or null, to a CardActionListener's onItemLoaded on the main thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class CourseFetchTask extends AsyncTask<String, Void, CourseStepsData> {

    private CardActionListener callback;
    String requestUrl;

    public CourseFetchTask(CardActionListener callback) {
        this.callback = callback;
    }

    @Override
    protected CourseStepsData doInBackground(String... params) {
        try {
            // Callers must pass at least two strings, e.g. a base and a path; their concatenation
            // is kept in requestUrl.
            requestUrl = params[0] + params[1];
            return CourseStepsData.parse(ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), requestUrl, true));
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(CourseStepsData result) {
        if (callback != null) {
            callback.onItemLoaded(result);
        }
    }
}
