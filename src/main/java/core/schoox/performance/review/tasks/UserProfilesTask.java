/*
 * Fetches a page of employee profiles for one review instance, sorted by sortBy, matched against
 * key and narrowed by four dropdown filters. The body nests the filter values under dropdowns, and
 * the reply is parsed into an EmployeeListResponse off the main thread. The listener receives it
 * with the requested offset, so pages can be placed in order. Null results and throwing callbacks
 * go to onFailure, and cancellation goes to onCancel.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewByEmployees.EmployeeListResponse;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilesTask extends AsyncTask<String, String, EmployeeListResponse> {

    private final ProgressTaskListener<EmployeeListResponse, Object> listener;

    private int acadId;
    private int instanceId;
    private String sortBy;
    /**
     * Sent in the body and echoed back unchanged to onSuccess.
     */
    private int offset;
    private String key;
    private String sJob;
    private String sType;
    private String sUnit;
    private String sAboveUnit;

    public UserProfilesTask(ProgressTaskListener listener, int acadId, int instanceId, String sortBy,
                             String key, int offset, String sJob, String sType, String sUnit, String sAboveUnit) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.sortBy = sortBy;
        this.offset = offset;
        this.key = key;
        this.sJob = sJob;
        this.sType = sType;
        this.sUnit = sUnit;
        this.sAboveUnit = sAboveUnit;
    }

    /**
     * Body shape: acadId, instance_id, offset, key and sortBy at top level, plus one nested object
     * under dropdowns holding sJob, sType, sUnit and sAboveUnit.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", acadId);
            json.put("instance_id", instanceId);
            json.put("offset", this.offset);
            json.put("key", key);
            json.put("sortBy", sortBy);

            // A null filter value drops its key from this object; if all four are null, dropdowns
            // is sent as an empty object.
            JSONObject filter = new JSONObject();
            filter.put("sJob", sJob);
            filter.put("sType", sType);
            filter.put("sUnit", sUnit);
            filter.put("sAboveUnit", sAboveUnit);

            // If any earlier put throws, control jumps to the catch and the body has no dropdowns
            // at all.
            json.put("dropdowns", filter);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return json;
    }

    @Override
    protected EmployeeListResponse doInBackground(String... objects) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(SchooxUtils.mobileApiUrl);
        requestUrl.append("ajax/performanceReview/actions.php?action=getUserProfiles&page=performance");

        EmployeeListResponse data;
        // Both the POST and EmployeeListResponse.parse run on the worker thread; a null result
        // becomes onFailure later.
        data= EmployeeListResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),requestUrl.toString(), 0
                , null, buildRequestJson().toString(), true));

        return data;
    }

    @Override
    protected void onPostExecute(EmployeeListResponse employeeListResponse) {
        super.onPostExecute(employeeListResponse);
        try {
            if (employeeListResponse != null) {
                // For example, a task built with offset 40 reports 40, letting the listener tell a
                // first page from a later one.
                listener.onSuccess(this, employeeListResponse, this.offset);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception ex) {
            listener.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // Invoked instead of onPostExecute after cancel, so the listener hears onCancel and no
        // result.
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
