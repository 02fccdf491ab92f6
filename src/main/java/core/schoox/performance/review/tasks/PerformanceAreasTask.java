/*
 * Fetches the performance areas of one review and parses them into a PerformanceAreasResponse on a
 * background thread. The constructor captures the review's identifiers and view, and
 * buildRequestJson serialises them at request time. onPostExecute routes a non-null result to
 * onSuccess, and a null result or a throw from onSuccess to onFailure. A cancelled task reports
 * only through onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas.PerformanceAreasResponse;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceAreasTask extends AsyncTask<String, String, PerformanceAreasResponse> {

    /**
     * Callbacks arrive on the main thread; the listener is never replaced during the task.
     */
    private final SimpleTaskListener<PerformanceAreasResponse, Object> listener;

    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;

    public PerformanceAreasTask(SimpleTaskListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    /**
     * Keys match the goals and general-comment requests; a null roleId or view removes its key,
     * and a throwing put leaves the later keys out.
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
    protected PerformanceAreasResponse doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("mobile/performanceReview.php?action=getReviewPerformanceAreas&page=performance");

        PerformanceAreasResponse data;
        // The server reply is parsed immediately on the worker thread; only the parsed object, or
        // null, reaches onPostExecute.
        data = PerformanceAreasResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));
        return data;
    }

    @Override
    protected void onPostExecute(PerformanceAreasResponse data) {
        super.onPostExecute(data);
        try {
            // A null response from the server and a response that parse cannot turn into an object
            // both end up as failure here, if parse returns null for them.
            if (data != null) {
                listener.onSuccess(this, data);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            // Catches exceptions thrown by the listener's onSuccess, so the listener can receive
            // onFailure after onSuccess.
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
