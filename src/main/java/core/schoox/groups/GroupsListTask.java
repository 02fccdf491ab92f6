/*
 * Loads one page of groups in the background and delivers it to a MemberListCallback.
 * doInBackground builds the request parameters from the academy, offset, category, search query
 * and sort options. onPostExecute treats start == 0 as the first page: it reports whether group
 * creation is allowed through onLoadingChanged, then passes the groups to onMembersUpdated. Later
 * pages go to onMembersLoaded. On a parse failure the same callbacks receive false and null, so
 * callers must accept a null list.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupsListTask extends AsyncTask<String, String, String> {

    private MemberListCallback listener;
    private long categoryId;
    private long acadId;
    private int start;
    private String query;

    private Activity activity;
    private HashMap<String, String> sortParams;

    GroupsListTask(Activity activity, MemberListCallback listener, long acadId, int start, long categoryId, String query,
                   HashMap<String, String> additionalParams) {
        this.listener = listener;
        this.acadId = acadId;
        this.start = start;
        this.categoryId = categoryId;
        this.query = query;
        this.activity = activity;
        this.sortParams = additionalParams;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = SchooxUtils.mobileApiUrl + "groups/ajax/get_elements.php?";
        HashMap<String, String> data = new HashMap<>();
        // An acadId of -1 selects the personal groups type and sends no acad_id.
        if (acadId != -1) {
            data.put("acad_id", String.valueOf(acadId));
            data.put("type", "groupsList");
        } else {
            data.put("type", "groupsPersonal");
        }

        data.put("start", String.valueOf(start));
        data.put("package", "0");
        // category_id is always sent, and -1 is sent unchanged.
        if (categoryId != -1) {
            data.put("category_id", String.valueOf(categoryId));
        } else {
            data.put("category_id", "-1");
        }
        // The query is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(query)) {
            data.put("q", query);
        }

        HashMap<String, String> additionalSortingParams = new HashMap<>();
        // sortParams must not be null, or putAll throws before any request is made. Sort keys are
        // removed from this copy, so the caller's map keeps them.
        additionalSortingParams.putAll(this.sortParams);

        // Sort keys are sent as a JSON sorting object, not as plain parameters
        if (additionalSortingParams.containsKey("sortBy") || additionalSortingParams.containsKey("sort")) {
            // Only "asc", in any letter case, gives 1; anything else gives 2. For example,
            // sortBy=title with sort=desc sends {"title":2}. If sort is present without sortBy,
            // the key becomes the text "null".
            data.put("sorting", "{\"" + additionalSortingParams.get("sortBy") + "\":" + (
                    "asc".equalsIgnoreCase(additionalSortingParams.get("sort")) ?
                            "1" : "2") + "}");
            additionalSortingParams.remove("sortBy");
            additionalSortingParams.remove("sort");
        } else {
            data.put("sorting", "{\"date_added\":2}");
        }

        // The remaining extra parameters are merged last, so they overwrite built-in keys with the
        // same name, such as start or q.
        data.putAll(additionalSortingParams);

        return ApiClient.INSTANCE.executeRequest( Application_Schoox.getInstance(),url, 1, data, (HashMap<String, String[]>) null, true);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null reply shows only the error; no callback is called.
        if (s == null) {
            SchooxUtils.showNetworkError(activity);
        } else {
            try {
                if (start == 0) {
                    listener.onLoadingChanged(GroupJsonParser.isCreateAllowed(new JSONObject(s)));
                    listener.onMembersUpdated(GroupJsonParser.parseGroups(
                            new JSONObject(s).getJSONArray("items")));

                } else {
                    listener.onMembersLoaded(GroupJsonParser.parseGroups(
                            new JSONObject(s).getJSONArray("items")));
                }
            } catch (Exception e) {
                // After logging, the callbacks receive false or null so the caller can stop
                // waiting for this page.
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
                if (start == 0) {
                    listener.onLoadingChanged(false);
                    listener.onMembersUpdated(null);

                } else {
                    listener.onMembersLoaded(null);
                }
            }
        }
    }
}
