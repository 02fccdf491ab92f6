/*
 * Fetches a badge's mini popup data in the background and hands the parsed result to the listener
 * activity on the UI thread. The request URL is built once in the constructor with the badge, user
 * and academy ids. doInBackground posts it with an empty parameter map, and onPostExecute parses
 * the reply through Badge2.fromDataJson.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BadgeMiniPopupTask extends AsyncTask<String, Void, String> {

    private String url;
    private SchooxActivity activity;
    private final HashMap<String, String> params;

    BadgeMiniPopupTask(GroupDetailsListener listener, int badgeId, long userId, long academyId) {
        // The listener must also be a SchooxActivity, because it is cast here and reused for error
        // display. Any other listener makes construction throw ClassCastException.
        this.activity = (SchooxActivity) listener;
        url = SchooxUtils.mobileApiUrl + "ajax/badge/actions.php?action=getBadgeMiniPopup&page=popup&type=badge";
        url += "&badgeId=" + badgeId;
        url += "&user_id=" + userId;
        url += "&academyId=" + academyId;

        params = new HashMap<>();
    }

    @Override
    protected String doInBackground(String... args) {
        String response;
        response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        SchooxUtils.logDebug(response);

        return response;
    }


    @Override
    protected void onPostExecute(String result) {
        try {
            // Any exception here shows a network error instead of calling the listener. That
            // includes parsing a null or non-JSON response, and failures in Badge2.fromDataJson or
            // in the callback itself.
            JSONObject jSONObject = new JSONObject(result);
            ((GroupDetailsListener) activity).onGroupInfoLoaded(Badge2.fromDataJson(jSONObject));
        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }


}
