/*
 * Deletes a badge by posting to a URL that carries the badge id, with an empty parameter map. It
 * then reports success or failure through onAdminStateChanged on the settings listener.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONArray;

public class DeleteBadgeTask extends AsyncTask<String, Void, String> {

    private GroupSettingsListener listener;
    private String url;
    private final HashMap<String, String> params;

    DeleteBadgeTask(GroupSettingsListener listener, int badgeId) {
        url = SchooxUtils.mobileApiUrl + "badges/ajax/delete.php?action=deleteBadge";
        this.listener = listener;
        url += "&badge_id=" + badgeId;
        params = new HashMap<>();

    }

    @Override
    protected String doInBackground(String... urls) {
        String responses = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        SchooxUtils.logDebug(responses);
        return responses;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Success is judged only by whether the response parses as a JSON array, and its
            // contents are ignored. A null reply, a JSON object or malformed text all report
            // false.
            new JSONArray(result);
            listener.onAdminStateChanged(true);
        } catch (Exception e) {
            listener.onAdminStateChanged(false);
        }
    }
}
