/*
 * Posts a review reply to the course_card.php endpoint in the background and reports the server's
 * answer through onStringSent. The request carries the action save_reply with the academy, review
 * and course ids and the reply text.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.Map;

class PostReplyTask extends AsyncTask<String, Void, String> {
    private CourseCardCallbacks callback;
    private String replyText;
    private long reviewId;
    private long courseId;

    PostReplyTask(CourseCardCallbacks callback, long reviewId, String replyText, long courseId) {
        this.reviewId    = reviewId;
        this.replyText   = replyText;
        this.courseId    = courseId;
        this.callback    = callback;
    }
    @Override
    protected String doInBackground(String... urls) {
        String  task = "course_card.php";
        Map<String, String> params = new HashMap<>();

        try {
            // A NullPointerException, for example from getAcademy returning null, is logged and
            // reported as null. Other exceptions are not caught here.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            params.put("action",   "save_reply");
            params.put("acadId",   String.valueOf(acadId));
            params.put("reviewId", String.valueOf(reviewId));
            params.put("courseId", String.valueOf(courseId));
            params.put("reply",    replyText);

            String url      = SchooxUtils.mobileApiUrl  + "mobile/" + task;
            String response = ApiClient.INSTANCE.sendRequest(Application_Schoox.getInstance(), url, 1, params, null, true);

            // A null or empty body is returned as null, so the callback sees null in both cases.
            if (response == null || response.equalsIgnoreCase(""))
                return null;

            return response;
        } catch (NullPointerException e) { SchooxUtils.logError(e); }
        return null;
    }

    @Override
    protected void onPostExecute(String responceJason) {
        super.onPostExecute(responceJason);

        if (callback != null) callback.onStringSent(responceJason);
    }

    /**
     * A cancelled task also reports null, so the caller gets the same answer as for a failed post.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if(callback != null){
            callback.onStringSent(null);
        }
    }
}
