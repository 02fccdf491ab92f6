package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

/**
 * Fetches one group card and passes the parsed card to the callback.
 */
public class GroupCardTask extends AsyncTask<String, String, String> {

    private Activity activity;
    private GroupFetchListener callback;
    private int groupId;

    GroupCardTask(Activity activity, GroupFetchListener callback, int groupId) {
        this.activity = activity;
        this.callback = callback;
        this.groupId = groupId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "mobile/groups.php?" +
                "action=get_group_card" +
                "&groupId=" + groupId;

        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // A null reply means the request failed; this returns early, before any JSON parsing.
        if (response == null) {
            SchooxUtils.showNetworkError(activity);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            ApiParser apiParser = new ApiParser(activity);
            GroupCard groupCard = GroupCard.fromJson(json, apiParser);
            // A null card means the reply had no "groupData" object, and this is shown to the user
            // the same way as a network failure.
            if (groupCard != null) {
                callback.onGroupUpdated(groupCard);
            } else {
                SchooxUtils.showNetworkError(activity);
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(activity);
        }
    }
}
