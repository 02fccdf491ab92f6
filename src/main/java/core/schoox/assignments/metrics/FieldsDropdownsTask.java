/*
 * Requests the dropdown field options for one academy, industry and tier. buildRequest packs the
 * three ids into a JSON object, and doInBackground posts its text to the getFieldsDropdowns
 * action. Unlike the form-based assign task, this passes null as the parameter map and sends the
 * JSON string as the body.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldsDropdownsTask extends ApiClient.RequestTask {
    private int acadId;
    private long industryId;
    private long tierId;

    public FieldsDropdownsTask(int acadId, long industryId, long tierId, ApiClient.RequestCallback callback) {
        super(callback);
        this.acadId = acadId;
        this.industryId = industryId;
        this.tierId = tierId;
    }

    /**
     * A JSONException here is only logged, so the request still goes out with whatever keys were
     * added before the failure.
     */
    private JSONObject buildRequest() {
        JSONObject data = new JSONObject();
        try {
            data.put("acadId", acadId);
            data.put("industryId", industryId);
            data.put("tierId", tierId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return data;
    }

    @Override
    protected String doInBackground(Void... vars) {
        super.doInBackground(vars);
        String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/actions.php?action=getFieldsDropdowns&page=skills";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequest().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
