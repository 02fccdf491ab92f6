/*
 * Loads one page of an employee's review cycles, narrowed by category, status, profile and role
 * and starting at offset. doInBackground posts the body from buildRequestJson and parses the reply
 * into a ReviewCyclesPage. onPostExecute passes that page to the listener together with the
 * requested offset, so a caller running several page loads can place each result. A null page or a
 * throwing callback goes to onFailure, and cancellation goes to onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewByCycles.ReviewCyclesPage;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeReviewsTask extends AsyncTask<String, String, ReviewCyclesPage> {

    private final IndexedTaskListener<ReviewCyclesPage, Object> listener;

    private int acadId;
    /**
     * Sent in the request and echoed back unchanged in onSuccess; the task never alters it.
     */
    private int offset;
    private String profileId;
    private String roleId;
    private String status;
    private String category;
    private long userId;

    public EmployeeReviewsTask(IndexedTaskListener listener, int acadId, String category, String profileId, String roleId, String status, long userId, int offset) {
        this.listener = listener;
        this.acadId = acadId;
        this.category = category;
        this.profileId = profileId;
        this.roleId = roleId;
        this.status = status;
        this.userId = userId;
        this.offset = offset;
    }

    /**
     * Any null String among category, profileId, roleId and status drops that key from the body
     * instead of sending null. A put that throws is logged, and the remaining keys are skipped.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", acadId);
            json.put("category", category);
            // init is always false for this request, whatever the caller passes.
            json.put("init", false);
            json.put("profile_id", profileId);
            json.put("role_id", roleId);
            json.put("status", status);
            json.put("offset", offset);
            json.put("user_id", userId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return json;
    }

    @Override
    protected ReviewCyclesPage doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("mobile/performanceReview.php?action=getEmployeeReviews&page=performance");

        ReviewCyclesPage data;
        // The network call and the parsing both stay off the main thread; a null page from parse
        // is treated as failure later.
        data = ReviewCyclesPage.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));
        return data;
    }

    @Override
    protected void onPostExecute(ReviewCyclesPage data) {
        super.onPostExecute(data);
        try {
            if (data != null) {
                // For example, a task built with offset 20 reports 20 here, letting the listener
                // append or replace the matching page.
                listener.onSuccess(this, data, offset);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            // Reached when a listener callback throws; the listener then also gets onFailure.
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
