/*
 * Fetches the general comment area of one review, selected by instance, review id, role, user and
 * a view value, and parses it into a GeneralComment. The constructor fixes all inputs,
 * doInBackground posts them and parses the reply off the main thread, and onPostExecute reports a
 * non-null result through onSuccess. Null results go to onFailure, and so do exceptions from the
 * success callback. Cancellation goes to onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment.GeneralComment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalReviewAreaTask extends AsyncTask<String, String, GeneralComment> {

    private final AssessmentTaskListener<GeneralComment, Object> listener;

    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    /**
     * Forwarded as given; a null view removes the key from the body.
     */
    private String view;

    public GlobalReviewAreaTask(AssessmentTaskListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    /**
     * Same six keys as the other review-area fetches; if a put throws, the error is only logged
     * and the keys after it are missing.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", acadId);
            json.put("instance_id", instanceId);
            json.put("reviewId", reviewId);
            json.put("role_id", roleId);
            json.put("user_id", userId);
            json.put("view", view);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return json;
    }

    @Override
    protected GeneralComment doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("mobile/performanceReview.php?action=getGlobalReviewArea&page=performance");

        GeneralComment data;
        // Both the HTTP round trip and GeneralComment.parse run on the background thread before
        // any callback fires.
        data = GeneralComment.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));
        return data;
    }

    @Override
    protected void onPostExecute(GeneralComment data) {
        super.onPostExecute(data);
        try {
            // Success only depends on parse returning an object; the content of the comment is not
            // checked here.
            if (data != null) {
                listener.onSuccess(this, data);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this in place of onPostExecute after cancel, so no result callback
        // follows.
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
