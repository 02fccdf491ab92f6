/*
 * Loads a page of review instances matching a search term and the values of a SearchFilter, and
 * parses the reply into a ReviewCyclesPage. The constructor copies four values out of the filter
 * at once. doInBackground posts the body built from them and parses the response on the worker
 * thread. onPostExecute passes the page to the listener with the requested offset. Null results
 * and throwing callbacks go to onFailure, and cancellation goes to onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewByCycles.ReviewCyclesPage;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InstancesTask extends AsyncTask<String, String, ReviewCyclesPage> {

    private final TaskIndexListener<ReviewCyclesPage, Object> listener;

    private int acadId;
    private String current;
    private String profileId;
    private String sort;
    private String sortBy;
    private int offset;
    private String search;

    public InstancesTask(TaskIndexListener listener, int acadId, SearchFilter filter, String search, int offset) {
        this.listener = listener;
        this.acadId = acadId;

        // Each filter getter is read once here, so the filter must be non-null when the task is
        // built and later edits to it are not seen by this task.
        this.current = filter.getKeyword();
        this.profileId = filter.getSortOrder();
        this.sort = filter.getSort();
        this.sortBy = filter.getSortBy();

        this.offset = offset;
        this.search = search;
    }

    /**
     * A null value among current, profile_id, sort, sortBy or search leaves that key out of the
     * body. A failing put is logged, and the remaining keys are then skipped.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", acadId);
            json.put("current", current);
            json.put("profile_id", profileId);
            json.put("sort", sort);
            json.put("sortBy", sortBy);
            json.put("offset", offset);
            json.put("search", search);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return json;
    }

    @Override
    protected ReviewCyclesPage doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("mobile/performanceReview.php?action=getInstances&page=performance");

        ReviewCyclesPage data;
        // Parsing runs before the main thread sees anything; a null page is routed to onFailure
        // below.
        data = ReviewCyclesPage.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));
        return data;
    }

    @Override
    protected void onPostExecute(ReviewCyclesPage instancesResponse) {
        super.onPostExecute(instancesResponse);
        try {
            if (instancesResponse != null) {
                // The offset given to the constructor is echoed so the listener knows which page
                // this is.
                listener.onSuccess(this, instancesResponse, offset);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // Called instead of onPostExecute once cancelled; the listener is notified before the base
        // handling.
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
