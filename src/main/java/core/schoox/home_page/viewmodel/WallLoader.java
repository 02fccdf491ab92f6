/*
 * Loads a single wall post off the main thread and hands it back through LiveData. loadWallPost
 * returns an empty MutableLiveData at once and starts an AsyncTask. That task sends the request,
 * parses the response, and posts the first stream it finds, or null on failure.
 */
package core.schoox.home_page.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.wall.WallStream;

public class WallLoader {

    public static LiveData<WallStream> loadWallPost(int streamId, String user) {
        MutableLiveData<WallStream> result = new MutableLiveData<>();
        // The LiveData is returned before the task finishes, so callers must observe it rather
        // than read its value right away.
        new LoadWallPostTask(streamId, user, result).execute();
        return result;
    }

    public static class LoadWallPostTask extends AsyncTask<String, Void, WallStream> {

        private final int streamId;
        private final String user;
        private MutableLiveData<WallStream> result;

        LoadWallPostTask(int streamId, String user, MutableLiveData<WallStream> result) {
            this.streamId = streamId;
            this.user = user;
            this.result = result;
        }

        @Override
        protected WallStream doInBackground(String... params) {
            // The same streamId fills both the streamId and wall query parameters, and user is
            // appended as given.
            String url = SchooxUtils.mobileApiUrl + "stream/wall.php?streamId=" + streamId + "&wall=" + streamId + "&type=getPost&user=" + user;
            String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
            // A response that trims to "error" or "[]" (in any letter case) counts as a failure
            // and yields null.
            if ((response != null && response.trim().equalsIgnoreCase("error")) || (response != null && response.trim().equalsIgnoreCase("[]"))) {
                return null;
            }
            try {
                // Only the first parsed stream is kept. An empty parse result makes get(0) throw,
                // which the catch below logs, and the task returns null.
                return (WallStream) Application_Schoox.getInstance().getLocalStore().parseStreams(response).get(0);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(WallStream wallStream) {
            // Runs on the main thread. Observers receive the stream, or null when any step above
            // failed.
            result.postValue(wallStream);
        }
    }
}
