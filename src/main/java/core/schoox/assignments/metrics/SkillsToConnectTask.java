/*
 * Fetches one page of assignable skills for MetricsFragment's list. buildRequest copies the
 * caller's filter map, turns its "sort" value into an order object and its "filter" value into
 * category_id. It also adds the academy id, search text, offset and a dropdowns object of
 * industry, tier and category ids. doInBackground posts that JSON text to the getSkillsToConnect
 * action.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillsToConnectTask extends ApiClient.RequestTask {

    private int acadId;
    private int offset;
    private String search;
    private HashMap<String, String> filters;
    private long industryId;
    private long tierId;
    private long categoryId;

    public SkillsToConnectTask(int acadId, String search, int offset, long industryId, long tierId, long categoryId, HashMap<String, String> filters, ApiClient.RequestCallback callback) {
        super(callback);
        this.acadId = acadId;
        this.offset = offset;
        this.search = search;
        this.filters = filters;
        this.industryId = industryId;
        this.tierId = tierId;
        this.categoryId = categoryId;
    }

    private JSONObject buildRequest() {
        JSONObject data = new JSONObject();
        try {
            // Works on a copy so the removals below leave the caller's map intact for later pages.
            // filters must not be null, because putAll would throw and only JSONException is
            // caught.
            HashMap<String, String> selectedFilters = new HashMap<>();
            selectedFilters.putAll(filters);
            data.put("assign", 1);
            data.put("page", "skills");
            data.put("acadId", acadId);
            data.put("search", search);
            JSONObject order = new JSONObject();
            // Ordering is always by name. "asc" is true only when the sort value equals "asc"
            // ignoring case, so "ASC" gives true and "DESC" gives false. Without a sort key the
            // order object holds only "by".
            order.put("by", "name");
            if (selectedFilters.containsKey("sort")) {
                order.put("asc", "asc".equalsIgnoreCase(selectedFilters.get("sort")));
                selectedFilters.remove("sort");
            }
            data.put("sort", order);
            if (selectedFilters.containsKey("filter")) {
                // The filter value is sent as a string, for example the fragment's default "0".
                data.put("category_id", selectedFilters.get("filter"));
                selectedFilters.remove("filter");
            }
            // Other entries left in the copied map, such as the fragment's "sortBy", are not added
            // to the body.
            data.put("offset", offset);

            JSONObject dropdownsObject = new JSONObject();
            // Ids of 0, the fragment's values before any filter screen result, are sent as they
            // are.
            dropdownsObject.put("industry", industryId);
            dropdownsObject.put("tier", tierId);
            dropdownsObject.put("category", categoryId);
            data.put("dropdowns", dropdownsObject);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return data;
    }

    @Override
    protected String doInBackground(Void... vars) {
        super.doInBackground(vars);
        String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/actions.php?action=getSkillsToConnect&page=skills";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequest().toString(), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
