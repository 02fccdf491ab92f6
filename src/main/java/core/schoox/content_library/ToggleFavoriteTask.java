/*
 * Sends a favorite toggle for one content item in one academy on a background thread and hands the
 * parsed FavoriteResponse to the listener on the UI thread. doInBackground posts the request and
 * builds the response; onPostExecute only forwards it.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.content_library.browse.FavoriteResponse;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to post to the server a toggle request.
 * This class waits for the result and parses it then notifies the listener about the result.
 */
class ToggleFavoriteTask extends AsyncTask<String, Void, FavoriteResponse> {

    private long academyId;
    private long contentId;
    private boolean favorite;
    private OnToggleResultListener listener;

    public ToggleFavoriteTask(long academyId, long contentId, boolean favorite, OnToggleResultListener listener) {
        this.academyId = academyId;
        this.contentId = contentId;
        this.favorite = favorite;
        this.listener = listener;
    }

    @Override
    protected FavoriteResponse doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/actions.php?action=toggleFavorite";

        HashMap<String, String> map = new HashMap<>();
        map.put("acad_id", String.valueOf(academyId));
        map.put("id", String.valueOf(contentId));
        map.put("isFavorite", String.valueOf(favorite));

        String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, map, null, true);

        // A failure response with status 0 and this request's ids is prepared first, so a null
        // reply or unparsable JSON still reaches the listener with known ids.
        FavoriteResponse response = new FavoriteResponse();
        response.setStatus(0);
        response.setData(new FavoriteResponse.FavoriteData());
        response.getData().setResourceId(contentId);
        response.getData().setAccountId(academyId);
        response.setMessage("Something unexpected happened");

        if (result != null) {
            try {
                JSONObject data = new JSONObject(result);
                response = FavoriteResponse.parse(data);
                // The parsed ids are overwritten with the ones sent, so the listener can match the
                // reply to the content and academy of this request.
                response.getData().setResourceId(contentId);
                response.getData().setAccountId(academyId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(FavoriteResponse response) {
        // listener must be non-null, because it is called without a check.
        listener.onToggleResult(response);

    }
}
