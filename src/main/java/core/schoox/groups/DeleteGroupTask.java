/*
 * Deletes a group with a GET request built in doInBackground and reports the outcome on the UI
 * thread. Only a JSON object whose result field equals success reaches callback.onCountResult,
 * with true and the group id. A null response, any other result, or a parse error shows a network
 * error, and the callback is not called.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class DeleteGroupTask extends AsyncTask<String, String, String> {

    private Activity activity;
    private GroupActionCallback callback;
    private int groupId;

    DeleteGroupTask(Activity activity, GroupActionCallback callback, int groupId) {
        this.activity = activity;
        this.callback = callback;
        this.groupId = groupId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "groups/actions/delete_group.php?" +
                "group_id=" + groupId
                + "&isMobile=1";
        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // A null response is handled before parsing, so it shows the error without reaching the
        // catch.
        if (response == null) {
            SchooxUtils.showNetworkError(activity);
            return;
        }
        try {
            // has and optString together send a missing result key, or any value other than
            // exactly success, to the else branch.
            if (new JSONObject(response).has("result") && new JSONObject(response).optString("result", "").equals("success")) {
                callback.onCountResult(true,groupId);
            } else {
                SchooxUtils.showNetworkError(activity);
            }
        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
