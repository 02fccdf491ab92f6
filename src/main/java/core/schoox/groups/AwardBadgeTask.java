/*
 * Awards a badge by posting to the badges endpoint on a background thread, then asks the listener
 * to refresh when the reply parses as a JSON array, or shows a network error otherwise.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONArray;

public class AwardBadgeTask extends AsyncTask<String, Void, String> {
    private String url = SchooxUtils.mobileApiUrl + "badges/ajax/award.php?action=awardBadge";
    private final HashMap<String, String> params;
    private final SchooxActivity activity;

    /**
     * The activity must be both a GroupDetailsListener and a SchooxActivity, or the cast throws
     * ClassCastException. The groupId argument is sent as the user_id query parameter, and all
     * three ids travel in the URL, so params stays empty.
     */
    AwardBadgeTask(GroupDetailsListener activity, int badgeId, long groupId, long acadId) {
        this.activity = (SchooxActivity) activity;
        url += "&badge_id=" + badgeId;
        url += "&user_id=" + groupId;
        url += "&acadId=" + acadId;
        params = new HashMap<>();
    }

    @Override
    protected String doInBackground(String... voids) {
        Application_Schoox schooxApp = Application_Schoox.getInstance();
        String serverResponse = ApiClient.INSTANCE.postRequest(
                schooxApp,
                url, 1, params, null, true);
        SchooxUtils.logDebug(serverResponse);
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Parsing only checks the reply: anything that is not a JSON array, including null,
            // lands in the catch.
            JSONArray root = new JSONArray(result);
            ((GroupDetailsListener) activity).onRefreshRequested();
        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
