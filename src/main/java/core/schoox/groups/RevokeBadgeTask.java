/*
 * Posts a request that revokes one badge from one user, with the badge, user and academy ids all
 * in the URL and an empty parameter map. A reply that parses as a JSON array makes the caller
 * reload through onRefreshRequested; any other reply shows the network error.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Takes back a badge awarded to a member, the counterpart of AwardBadgeTask. The member id is
 * sent as user_id. The listener must be a SchooxActivity.
 */
public class RevokeBadgeTask extends AsyncTask<String, Void, String> {
    private String url = SchooxUtils.mobileApiUrl + "badges/ajax/award.php?action=revokeBadge";
    private final HashMap<String, String> params;
    private final SchooxActivity activity;

    RevokeBadgeTask(GroupDetailsListener activity, int badgeId, long userId, long acadId) {
        // The listener must also be a SchooxActivity, or the cast throws when the task is built.
        this.activity = (SchooxActivity) activity;
        url += "&badge_id=" + badgeId;
        url += "&user_id=" + userId;
        url += "&acadId=" + acadId;
        params = new HashMap<>();
    }

    @Override
    protected String doInBackground(String... voids) {
        String serverResponse = ApiClient.INSTANCE.postRequest(
                Application_Schoox.getInstance(),
                url, 1, params, null, true);
        SchooxUtils.logDebug(serverResponse);
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The array's content is not used; parsing only checks that the reply is a JSON array
            // before the refresh.
            new JSONArray(result);
            ((GroupDetailsListener) activity).onRefreshRequested();
        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
