package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Saves an uploaded file as the image of a badge through the common upload endpoint and hands the
 * image url to the badge editor for its preview and for saving the badge.
 */
public class BadgeImageUploadTask extends AsyncTask<String, Void, String> {
    private final String url = SchooxUtils.mobileApiUrl + "common/upload/saveimages.php";
    private final HashMap<String, String> params = new HashMap<>();
    private final Activity_EditGroupBadge activity;

    BadgeImageUploadTask(Activity_EditGroupBadge activity, long academyId, String fileName) {
        this.activity = activity;
        params.put("source", "badges");
        params.put("sourceId", String.valueOf(academyId));
        params.put("file", fileName);
    }

    @Override
    protected String doInBackground(String... voids) {
        String serverResponse = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        SchooxUtils.logDebug(serverResponse);
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject root = new JSONObject(result);
            activity.onFileUrlReceived(root.getString("url"));
        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
