/*
 * Posts a new review comment to the performance-review actions endpoint on a background thread and
 * hands the parsed Comment back to a listener on the UI thread. The constructor stores every
 * request field, and doInBackground builds the JSON body from them and posts it. It then takes the
 * comment out of the reply's data.result object and parses it. onPostExecute reports success for a
 * non-null comment and failure otherwise, while a cancelled task reports only onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.comments.Comment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewCommentTask extends AsyncTask<String, String, Comment> {
    private final ReviewListener<Comment, Object> listener;

    private int acadId;
    private int commentType;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private String text;
    private long userId;


    public AddReviewCommentTask(ReviewListener listener, int acadId, int commentType, int instanceId, int reviewId, String roleId, String text, long userId) {
        this.listener = listener;
        this.acadId = acadId;
        this.commentType = commentType;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.text = text;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * A JSONException is logged, and whatever keys were already added are still sent.
     */
    private JSONObject buildParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("acadId", acadId);
            result.put("commentType", commentType);
            result.put("instance_id", instanceId);
            result.put("reviewId", reviewId);
            result.put("role_id", roleId);
            result.put("text", text);
            result.put("user_id", userId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected Comment doInBackground(String... params) {
        final String url = SchooxUtils.mobileApiUrl + "ajax/performanceReview/actions.php?action=addNewReviewComment&page=performance";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, buildParams().toString(), true);
        JSONObject json = new JSONObject();
        try {
            if (response != null) {
                // If the reply is null or lacks data.result, json stays the empty object created
                // above, so fromJson always gets a non-null argument.
                json = new JSONObject(response).getJSONObject("data").getJSONObject("result");
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return Comment.fromJson(json);
    }

    @Override
    protected void onPostExecute(Comment data) {
        super.onPostExecute(data);
        // An exception thrown from onSuccess is caught and reported through onFailure, so one
        // listener can receive both calls.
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
        // AsyncTask runs this instead of onPostExecute once the task has been cancelled.
        listener.onCancel(this);
        super.onCancelled();
    }
}
