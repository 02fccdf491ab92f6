/*
 * Fetches the starting data for the skills assignment screen of an academy. buildRequest builds a
 * JSON body with assign 1, page "skills" and the academy id, and doInBackground posts its text to
 * the getJobsSkillsInit action. MetricsFragment runs this first and builds its type filter from
 * data.dropdowns.types in the response.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JobsSkillsInitTask extends ApiClient.RequestTask {

    private int acadId;

    public JobsSkillsInitTask(int acadId, ApiClient.RequestCallback callback) {
        super(callback);
        this.acadId = acadId;
    }

    private JSONObject buildRequest() {
        JSONObject data = new JSONObject();
        try {
            data.put("assign", 1);
            data.put("page", "skills");
            data.put("acadId", acadId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return data;
    }

    @Override
    protected String doInBackground(Void... vars) {
        super.doInBackground(vars);
        String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/actions.php?action=getJobsSkillsInit&page=skills";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequest().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
