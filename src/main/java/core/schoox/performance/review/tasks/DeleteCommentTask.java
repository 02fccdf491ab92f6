/*
 * Sends a request to delete one review comment on a background thread and reports the outcome to a
 * listener on the main thread. The constructor stores the identifiers, and buildRequestJson turns
 * them into the POST body when doInBackground runs. onPostExecute then hands the raw response
 * string back together with commentId, so the caller can tell which comment the reply belongs to.
 * Cancellation is reported through the listener's onCancel instead.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommentTask extends AsyncTask<String, String, String> {

    /**
     * Receives the callbacks on the main thread; the task keeps this reference for its whole
     * lifetime.
     */
    private final ReviewCommentListener<String, Object> listener;

    private int commentId;
    private int commentType;
    private int instanceId;
    private int acadId;
    private int reviewId;
    private String roleId;
    private long userId;

    public DeleteCommentTask(ReviewCommentListener listener, int acadId, int commentType, int commentId, int instanceId,
                              int reviewId, String roleId, long userId) {
        this.listener = listener;
        this.acadId = acadId;
        this.commentType = commentType;
        this.commentId = commentId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
    }

    /**
     * If a put throws, the error is only logged and the partly filled object is still returned, so
     * keys after the failing one are missing from the body. A null roleId removes role_id rather
     * than sending a null value.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", acadId);
            json.put("commentType", commentType);
            json.put("comment_id", commentId);
            json.put("instance_id", instanceId);
            json.put("reviewId", reviewId);
            json.put("role_id", roleId);
            json.put("user_id", userId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return json;
    }

    @Override
    protected String doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("ajax/performanceReview/actions.php?action=deleteReviewComment&page=performance");

        // The response is passed on unparsed; a null return becomes an onFailure call in
        // onPostExecute.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), requestUrl.toString(), 0
        , null, buildRequestJson().toString(), true);
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        // If onSuccess itself throws, the catch calls onFailure too, so one run can reach both
        // callbacks.
        try {
            if (json != null) {
                listener.onSuccess(this, json, commentId);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
        // listener gets either a cancel or a result.
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
