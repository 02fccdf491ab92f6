/*
 * Fetches the goals of one review and parses them into a GoalsResponse without blocking the main
 * thread. The stored identifiers become the POST body in buildRequestJson, and doInBackground
 * sends it and parses the reply. onPostExecute then delivers the result to onSuccess, or reports
 * onFailure with a null error. Cancelling the task routes to onCancel instead of any result.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.review.goals.GoalsResponse;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewGoalsTask extends AsyncTask<String, String, GoalsResponse> {

    private final GenericTaskListener<GoalsResponse, Object> listener;

    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    /**
     * Sent unchanged as view; when null, the key is absent from the request.
     */
    private String view;

    public ReviewGoalsTask(GenericTaskListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    /**
     * A JSONException is logged, not rethrown, so the request still goes out with whatever keys
     * were put before the failure.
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
    protected GoalsResponse doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("mobile/performanceReview.php?action=getReviewGoals&page=performance");

        GoalsResponse data;
        // The body string is built here, inside the background call, so it reflects the fields as
        // set at construction.
        data = GoalsResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));

        return data;
    }

    @Override
    protected void onPostExecute(GoalsResponse goalsResponse) {
        super.onPostExecute(goalsResponse);
        try {
            if (goalsResponse != null) {
                // The listener gets the parsed goals object directly; no offset or id is echoed
                // for this request.
                listener.onSuccess(this, goalsResponse);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs on the main thread after cancel; onPostExecute is not called for this run.
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
