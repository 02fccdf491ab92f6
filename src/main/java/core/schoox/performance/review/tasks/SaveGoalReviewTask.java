/*
 * Saves the rating and review text for one goal in the background and returns the parsed status
 * and message to a listener on the UI thread. doInBackground posts a JSON body built from the
 * stored fields and parses the reply with ActionResponse.parse, which gives null for an absent or
 * malformed reply. onPostExecute treats any non-null ActionResponse as success, whatever its
 * status value, and treats null as failure.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGoalReviewTask extends AsyncTask<String, String, ActionResponse> {
    private final GoalReviewListener<ActionResponse, Object> listener;

    private int acadId;
    private int goalId;
    private int instanceId;
    private int profileId;
    /**
     * The rating is kept as a string and is sent as a JSON string, not a number.
     */
    private String rating;
    private String review;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;

    public SaveGoalReviewTask(GoalReviewListener listener, int acadId, int goalId, int instanceId, int profileId, String rating, String review, int reviewId, String roleId, long userId, String view) {
        this.listener = listener;
        this.acadId = acadId;
        this.goalId = goalId;
        this.instanceId = instanceId;
        this.profileId = profileId;
        this.rating = rating;
        this.review = review;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * A JSONException is logged, and the keys already added are still posted.
     */
    private JSONObject buildParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("acadId", acadId);
            result.put("goal_id", goalId);
            result.put("instance_id", instanceId);
            result.put("profile_id", profileId);
            result.put("rating", rating);
            result.put("review", review);
            result.put("reviewId", reviewId);
            result.put("role_id", roleId);
            result.put("user_id", userId);
            result.put("view", view);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected ActionResponse doInBackground(String... params) {
        final String url = SchooxUtils.mobileApiUrl + "ajax/performanceReview/actions.php?action=saveGoalReview&page=performance";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, buildParams().toString(), true);
        // A reply without a status key still parses, with status 0, and so reaches onSuccess.
        return ActionResponse.parse(response);
    }

    @Override
    protected void onPostExecute(ActionResponse data) {
        super.onPostExecute(data);
        // An exception thrown from onSuccess is caught and reported through onFailure, so the
        // listener may see both calls.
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
        // AsyncTask calls this instead of onPostExecute after cancellation.
        listener.onCancel(this);
        super.onCancelled();
    }
}
