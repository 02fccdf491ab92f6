/*
 * Saves the overall written review for a review instance in the background and hands the parsed
 * SaveResponse to a listener on the UI thread. The stored identifiers, the view and the review
 * text form the JSON body. SaveResponse.parse turns the reply into the result, and a null result
 * is reported as failure. Cancellation reports only onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment.SaveResponse;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGlobalReviewTask extends AsyncTask<String, String, SaveResponse> {
    private final GlobalReviewListener<SaveResponse, Object> listener;

    private int acadId;
    private int instanceId;
    private String globalReview;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;

    public SaveGlobalReviewTask(GlobalReviewListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view, String globalReview) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
        this.globalReview = globalReview;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * A JSONException is logged, and the partly built object is still posted.
     */
    private JSONObject buildParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("acadId", acadId);
            result.put("instance_id", instanceId);
            result.put("reviewId", reviewId);
            result.put("role_id", roleId);
            result.put("user_id", userId);
            result.put("view", view);
            result.put("globalReview", globalReview);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected SaveResponse doInBackground(String... params) {
        final String url = SchooxUtils.mobileApiUrl + "ajax/performanceReview/actions.php?action=saveGlobalReview&page=performance";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, buildParams().toString(), true);
        // The raw reply, which may be null, goes straight to SaveResponse.parse; a null parse
        // result becomes onFailure in onPostExecute.
        return SaveResponse.parse(response);
    }

    @Override
    protected void onPostExecute(SaveResponse data) {
        super.onPostExecute(data);
        // An exception thrown from onSuccess is caught and reported through onFailure as well.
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
        // Runs instead of onPostExecute after cancellation, so a cancelled task never reaches
        // onSuccess or onFailure.
        listener.onCancel(this);
        super.onCancelled();
    }
}
