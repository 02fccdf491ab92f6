/*
 * Asks the server, on a background thread, to delete a review on a course, then hands the raw
 * response to a CourseCardCallbacks listener on the UI thread. The request is a GET carrying the
 * current academy id, the course id and the review id.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class DeleteReviewTask extends AsyncTask<String, Void, String> {

    private CourseCardCallbacks callback;
    private long courseId = 0L;
    private long reviewId = 0L;

    DeleteReviewTask(CourseCardCallbacks callback, long reviewId, long courseId) {
        this.reviewId = reviewId;
        this.courseId = courseId;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            String request = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=delete_review&acadId=" + academyId + "&courseId=" + courseId + "&reviewId=" + reviewId;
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
            callback.onStringSent(s);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(callback != null){
            callback.onStringSent(null);
        }
    }
}
