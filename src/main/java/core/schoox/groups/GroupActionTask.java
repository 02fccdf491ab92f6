/*
 * Performs a join-related action on a group in the background and reports the result to a
 * GroupFetchListener. The constructor maps the action code to an endpoint name, and doInBackground
 * builds a GET URL from that name and the group id. onPostExecute reports success together with
 * the returned group data, or reports failure and shows a network error.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class GroupActionTask extends AsyncTask<String, String, String> {

    private Activity activity;
    private GroupFetchListener listener;
    private int action;
    private String actionName;
    private int groupId;

    GroupActionTask(Activity activity, GroupFetchListener listener, int action,
                    int groupId) {
        this.activity = activity;
        this.listener = listener;
        this.groupId = groupId;
        this.action = action;
        // Code 1 maps to join, 0 to request_to_join and -1 to delete_group_request. Any other code
        // leaves actionName null, and string concatenation writes that as the text "null" in the
        // URL path.
        switch (action) {
            case 1:
                actionName = "join";
                break;
            case 0:
                actionName = "request_to_join";
                break;
            case -1:
                actionName = "delete_group_request";
                break;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String url = SchooxUtils.mobileApiUrl + "groups/actions/" + actionName + ".php?group_id="
                + groupId + "&isMobile=1";
        return ApiClient.INSTANCE.executeGetRequest( Application_Schoox.getInstance(),url, true);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null reply shows only the error; the listener is not called.
        if (s == null) {
            SchooxUtils.showNetworkError(activity);
        } else {
            try {
                // Success requires a "result" value equal to "success"; anything else takes the
                // failure branch.
                if (new JSONObject(s).has("result")
                        && new JSONObject(s).optString("result", "").equals("success")) {
                    listener.onGroupDetails(true, action, GroupInfo.fromJson(
                            new JSONObject(s).optJSONObject("groupData")));
                } else {
                    // The listener hears about the failure, with null group data, before the error
                    // is shown.
                    listener.onGroupDetails(false, action, null);
                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception e) {
                // If parsing or GroupInfo.fromJson throws, only the error is shown and the
                // listener is not called.
                SchooxUtils.showNetworkError(activity);
            }
        }
    }
}
