/*
 * Saves a badge by posting its title, description, select value, optional image and a fixed ribbon
 * flag as form parameters. It then reports through onJoinStateChanged on the settings listener
 * whether the reply parsed as a JSON array.
 */
package core.schoox.groups;

import android.os.AsyncTask;
import android.text.TextUtils;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONArray;

public class SaveBadgeTask extends AsyncTask<String, Void, String> {

    private GroupSettingsListener listener;
    private String url;
    private final int badgeId;
    private final HashMap<String, String> params;

    SaveBadgeTask(GroupSettingsListener listener, String title, String description, int badgeId, String select, String image) {
        url = SchooxUtils.mobileApiUrl + "badges/actions/actions.php?action=saveBadge";
        this.listener = listener;
        this.badgeId = badgeId;
        params = new HashMap<>();
        params.put("title", title);
        params.put("description", description);
        params.put("select", select);
        // A null or empty image is left out of the request rather than sent blank.
        if (!TextUtils.isEmpty(image))
            params.put("image", image);
        // ribbon is always sent as the string true, whatever the caller passes.
        params.put("ribbon", "true");
        // A badgeId of 0 omits the badgeId parameter. Any other value, negatives included, is sent
        // as its decimal string.
        if (badgeId != 0)
         params.put("badgeId", String.valueOf(badgeId));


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
            // Only the shape matters: any JSON array counts as success, while a null reply, a JSON
            // object or malformed text reports false.
            new JSONArray(result);
            listener.onJoinStateChanged(true);
        } catch (Exception e) {
            listener.onJoinStateChanged(false);
        }
    }
}
