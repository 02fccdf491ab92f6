/*
 * Runs the library's two network calls on AsyncTasks and returns each result as LiveData.
 * fetchBlocks loads every content block, and toggleFavorite marks or unmarks a resource. Each call
 * creates its own MutableLiveData and task, so callers get a new stream per request. Each task
 * posts a response with status 0 and a generic message when the request returns null or the JSON
 * cannot be parsed.
 */
package core.schoox.content_library.browse;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryRepository {
    /**
     * Returns at once with an empty LiveData, which gets one value when the task finishes.
     */
    public static LiveData<BlocksResponse> fetchBlocks(long academyId) {
        MutableLiveData<BlocksResponse> data = new MutableLiveData<>();
        new BlocksTask(academyId, data).execute();
        return data;
    }

    public static LiveData<FavoriteResponse> toggleFavorite(long academyId, long resourceId, boolean show) {
        MutableLiveData<FavoriteResponse> data = new MutableLiveData<>();
        new FavoriteTask(academyId, resourceId, show, data).execute();
        return data;
    }

    private static class BlocksTask extends AsyncTask<String, Void, BlocksResponse> {

        private MutableLiveData<BlocksResponse> liveData;
        private long academyId;

        BlocksTask(long academyId, MutableLiveData<BlocksResponse> liveData) {
            this.academyId = academyId;
            this.liveData = liveData;
        }

        @Override
        protected BlocksResponse doInBackground(String... params) {
            // The page size follows the device: tablets ask for 12 items per block, other devices
            // for 8.
            String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/actions.php?action=getAllBlocks&limit=" +
                    (SchooxUtils.isTablet(Application_Schoox.getInstance()) ? "12" : "8");

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("acad_id", String.valueOf(academyId));

            // The same arguments are used for both calls. Only the URL and the form fields differ.
            String result = ApiClient.INSTANCE.postRequest(
                    Application_Schoox.getInstance(),
                    url,
                    1,
                    urlParams,
                    null,
                    true
            );

            // The fallback used when the request returns null or the JSON is malformed. Its status
            // 0 makes the view model report the message as an error.
            BlocksResponse response = new BlocksResponse();
            response.setStatus(0);
            response.setData(new BlocksResponse.BlocksData());
            response.setMessage("Something unexpected happened");

            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A well-formed reply replaces the fallback entirely, so its own status and
                    // message decide the outcome.
                    response = BlocksResponse.parse(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(BlocksResponse response) {
            // onPostExecute runs on the main thread and posts the response to the LiveData
            // returned by fetchBlocks.
            liveData.postValue(response);
        }
    }

    private static class FavoriteTask extends AsyncTask<String, Void, FavoriteResponse> {

        private MutableLiveData<FavoriteResponse> liveData;
        /**
         * Called accountId here but sent as "acad_id", the same field fetchBlocks sends.
         */
        private long accountId;
        private long resourceId;
        private boolean isFavorite;

        public FavoriteTask(long accountId, long resourceId, boolean isFavorite, MutableLiveData<FavoriteResponse> liveData) {
            this.accountId = accountId;
            this.resourceId = resourceId;
            this.isFavorite = isFavorite;
            this.liveData = liveData;
        }

        @Override
        protected FavoriteResponse doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/actions.php?action=toggleFavorite";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("acad_id", String.valueOf(accountId));
            params.put("id", String.valueOf(resourceId));
            // The flag goes as the text "true" or "false".
            params.put("isFavorite", String.valueOf(isFavorite));

            String result = ApiClient.INSTANCE.postRequest(
                    Application_Schoox.getInstance(),
                    url,
                    1,
                    params,
                    null,
                    true
            );

            // Same fallback as in BlocksTask: status 0 with an empty FavoriteData.
            FavoriteResponse response = new FavoriteResponse();
            response.setStatus(0);
            response.setData(new FavoriteResponse.FavoriteData());
            response.setMessage("Something unexpected happened");

            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    response = FavoriteResponse.parse(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(FavoriteResponse favoriteResponse) {
            // The view model exposes this value through getFavoriteResult.
            liveData.postValue(favoriteResponse);
        }
    }
}
