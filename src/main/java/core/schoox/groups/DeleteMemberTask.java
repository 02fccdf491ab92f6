/*
 * Sends a GET request for the delete-member endpoint of one group off the main thread. It then
 * parses the JSON reply on the main thread and reports through
 * GroupActionCallback.onGroupDataLoaded. A null reply, a reply whose result is not "success", or a
 * parse failure each show the network error. Only the non-success reply also calls the listener
 * with a failure. A parse failure never reaches the listener.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class DeleteMemberTask extends AsyncTask<String, String, String>{

    private Activity activity;
    private int groupId;
    private GroupActionCallback listener;

    DeleteMemberTask(Activity activity, int groupId, GroupActionCallback listener) {
        this.activity = activity;
        this.groupId = groupId;
        this.listener = listener;
    }


    @Override
    protected String doInBackground(String... strings) {

        // The group id goes straight into the query string. The strings passed to execute are not
        // read anywhere.
        String url = SchooxUtils.mobileApiUrl + "groups/actions/delete_member.php?group_id=" + groupId + "&isMobile=1" + "&me=1";

        // onPostExecute treats a null return as a network failure and stops before any parsing.
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            SchooxUtils.showNetworkError(activity);
            return;
        }

        try {

            JSONObject resultObject=new JSONObject(result);


            // Success needs both the key and the exact value "success". hasAccess defaults to true
            // when absent. When groupData is absent, optJSONObject yields null and
            // GroupInfo.fromJson receives null.
            if (resultObject.has("result") && resultObject.optString("result","").equals("success")) {
                listener.onGroupDataLoaded(true, GroupInfo.fromJson(resultObject.optJSONObject("groupData")), resultObject.optBoolean("hasAccess", true));
            } else {
                listener.onGroupDataLoaded(false, null, false);
                SchooxUtils.showNetworkError(activity);
            }

        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
