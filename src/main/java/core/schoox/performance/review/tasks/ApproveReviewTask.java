/*
 * Asks the server in the background to approve a review and passes the raw reply string to a
 * listener on the UI thread. The five stored identifiers become the JSON request body. The reply
 * is not parsed here, so any non-null reply counts as success and a null one as failure.
 * Cancellation reports only onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveReviewTask extends AsyncTask<String, String, String> {
    private final ApproveReviewListener<String, Object> listener;

    private long userId;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;

    public ApproveReviewTask(ApproveReviewListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The key names mix camelCase and snake_case and are sent exactly as written. A JSONException
     * is logged, and the partly built object is still returned.
     */
    private JSONObject buildParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("acadId", acadId);
            result.put("instance_id", instanceId);
            result.put("reviewId", reviewId);
            result.put("role_id", roleId);
            result.put("user_id", userId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected String doInBackground(String... params) {
        final String url = SchooxUtils.mobileApiUrl + "ajax/performanceReview/actions.php?action=approveReview&page=performance";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, buildParams().toString(), true);
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        // An exception thrown from onSuccess is caught and turned into an onFailure call, so the
        // listener may see both.
        try {
            if (data != null) {
                listener.onSuccess(this, data);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception e) {
            listener.onFailure(this, null);
        }
    }


    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute once the task is cancelled, so neither
        // onSuccess nor onFailure fires.
        listener.onCancel(this);
        super.onCancelled();
    }
}
