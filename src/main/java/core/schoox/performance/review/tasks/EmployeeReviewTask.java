/*
 * Fetches a single employee performance review and parses the server reply into a
 * PerformanceReview on a background thread. The request body is built from the constructor's
 * values. The parsed object goes to the listener's onSuccess, while a null parse result or a
 * throwing callback is reported through onFailure with no error object.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.PerformanceReview;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeReviewTask extends AsyncTask<String, String, PerformanceReview> {

    private final ReviewTaskListener<PerformanceReview, Object> listener;

    private int acadId;
    private int instanceId;
    private String roleId;
    private long userId;

    public EmployeeReviewTask(ReviewTaskListener listener, int acadId, int instanceId, String roleId, long userId) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.roleId = roleId;
        this.userId = userId;
    }

    /**
     * view is always sent here as a constant and no reviewId is sent, so the review is picked by
     * acadId, instance_id, role_id and user_id alone. Keys after a failing put are left out, and
     * only the error is logged.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", acadId);
            json.put("instance_id", instanceId);
            json.put("role_id", roleId);
            json.put("user_id", userId);
            json.put("view", "");

        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return json;
    }

    @Override
    protected PerformanceReview doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("mobile/performanceReview.php?action=getEmployeeReview&page=performance");

        PerformanceReview data;
        // Parsing runs on the worker thread, so the main thread only gets a finished object;
        // whatever fromJson returns for a failed request decides between success and failure
        // below.
        data = PerformanceReview.fromJson(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));

        return data;
    }

    @Override
    protected void onPostExecute(PerformanceReview performanceReview) {
        super.onPostExecute(performanceReview);
        // A throw from inside onSuccess is caught and turned into an onFailure call after the
        // success callback has already started.
        try {
            if (performanceReview != null) {
                listener.onSuccess(this, performanceReview);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // The listener is told first, then the base cancel handling runs.
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
