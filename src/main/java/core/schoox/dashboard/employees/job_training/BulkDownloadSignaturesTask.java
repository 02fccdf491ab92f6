/*
 * Requests a bulk download of on-the-job training signatures by sending the dashboard's filter
 * values as a JSON body. The constructor stores every filter and hands the callback to the
 * ApiClient.RequestTask superclass. On the worker thread, doInBackground calls buildParams to turn
 * the stored fields into a JSONObject, posts its text to the bulkDownloadSignatures action and
 * returns the response string.
 */
package core.schoox.dashboard.employees.job_training;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BulkDownloadSignaturesTask extends ApiClient.RequestTask {

    public BulkDownloadSignaturesTask(long academyId, int dueDate, String filterBy, long jobId, int jobTrainingType,
                               String key, String aboveUnit, String job, String type, String unit,
                               final ApiClient.RequestCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.dueDate = dueDate;
        this.filterBy = filterBy;
        this.jobId = jobId;
        this.jobTrainingType = jobTrainingType;
        this.key = key;
        this.aboveUnit = aboveUnit;
        this.job = job;
        this.type = type;
        this.unit = unit;
    }

    private long academyId;
    private int dueDate;
    private String filterBy;
    private long jobId;
    private int jobTrainingType;
    private String key;
    private String aboveUnit;
    private String job;
    private String type;
    private String unit;

    /**
     * Maps each field to the short key the server reads: acadId, jid, jtType, and the "s"-prefixed
     * keys for the above-unit, job, type and unit filters. JSONObject.put with a null value
     * removes the key, so a null String filter is left out of the body rather than sent as null.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", academyId);
            params.put("dueDate", dueDate);
            params.put("filterBy", filterBy);
            params.put("jid", jobId);
            params.put("jtType", jobTrainingType);
            params.put("key", key);
            params.put("sAboveUnit", aboveUnit);
            params.put("sJob", job);
            params.put("sType", type);
            params.put("sUnit", unit);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return params;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=bulkDownloadSignatures&page=dashboard";
        // Unlike OnTheJobUsersTask, which passes a form map, this call passes no map and sends the
        // JSON text as the body argument.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
