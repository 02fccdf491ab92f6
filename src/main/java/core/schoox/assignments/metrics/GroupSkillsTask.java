/*
 * Fetches the skills of one group in an academy. buildRequest builds a JSON body with the academy
 * id, the group id, an assign flag of 1 and page "skills". doInBackground posts that text to the
 * getGroupSkills action.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSkillsTask extends ApiClient.RequestTask {

    private int acadId;
    private long groupId;

    public GroupSkillsTask(int acadId, long groupId, ApiClient.RequestCallback callback) {
        super(callback);
        this.acadId = acadId;
        this.groupId = groupId;
    }

    /**
     * A JSONException is logged and the partly filled object is still returned and sent.
     */
    private JSONObject buildRequest() {
        JSONObject data = new JSONObject();
        try {
            data.put("acadId", acadId);
            data.put("assign", 1);
            data.put("groupId", groupId);
            data.put("page", "skills");
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return data;
    }

    @Override
    protected String doInBackground(Void... vars) {
        super.doInBackground(vars);
        String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/actions.php?action=getGroupSkills&page=skills";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequest().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
