/*
 * Fetches one page of groups for an academy, narrowed by search text. buildRequest puts the
 * academy id, the offset where the page starts, the search text, assign 1 and page "skills" into a
 * JSON object. doInBackground posts that text to the getGroups action.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsPageTask extends ApiClient.RequestTask {

    private int acadId;
    private int offset;
    private String search;

    public GroupsPageTask(int acadId, String search, int offset, ApiClient.RequestCallback callback) {
        super(callback);
        this.acadId = acadId;
        this.offset = offset;
        this.search = search;
    }

    private JSONObject buildRequest() {
        JSONObject data = new JSONObject();
        try {
            data.put("acadId", acadId);
            data.put("assign", 1);
            data.put("offset", offset);
            data.put("page", "skills");
            // With a null search, org.json's put removes the key, so the body carries no search
            // field.
            data.put("search", search);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return data;
    }

    @Override
    protected String doInBackground(Void... vars) {
        super.doInBackground(vars);
        String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/actions.php?action=getGroups&page=skills";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequest().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
