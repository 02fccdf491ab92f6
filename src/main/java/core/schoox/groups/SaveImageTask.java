/*
 * Uploads a group image file by posting its path and size limits to the upload endpoint in the
 * background, then reports through GroupActionCallback. A reply with the expected key goes to
 * onMessageResult with the returned value. Any other reply goes to onInviteResult with the
 * server's error text, or with null when the reply was not JSON.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImageTask extends AsyncTask<String, Void, String> {
    private String url = SchooxUtils.mobileApiUrl + "common/upload/saveimages.php";
    private final HashMap<String, String> params;
    private final GroupActionCallback callback;
    private final boolean isImage;

    /**
     * isImage picks one of two presets: type 24 with 150 to 2560 px bounds on both sides, or type
     * 12 with width 320 to 1920 and height 190 to 1280.
     */
    SaveImageTask(GroupActionCallback activity, int id, String path, boolean isImage) {
        callback = activity;
        this.isImage = isImage;
        params = new HashMap<>();
        params.put("sourceId", String.valueOf(id));
        params.put("source", "groups");
        params.put("type", isImage ? "24" : "12");
        params.put("max_width", String.valueOf(isImage ? 2560 : 1920));
        params.put("max_height", String.valueOf(isImage ? 2560 : 1280));
        params.put("min_width", String.valueOf(isImage ? 150 : 320));
        params.put("min_height", String.valueOf(isImage ? 150 : 190));
        params.put("file", path);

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
        JSONObject root = null;
        try {
            root = new JSONObject(result);
            // Reads "url" for images and "file" otherwise. A missing key throws JSONException and
            // falls to the error branch.
            String url = root.getString(isImage ? "url" : "file");
            callback.onMessageResult(isImage, url);
        } catch (JSONException e) {
            if (root != null) {
                String error = root.optString("error");
                callback.onInviteResult(isImage, error);
            } else {
                callback.onInviteResult(isImage, null);
            }
        }
    }
}
