/*
 * Runs the three career-path requests off the main thread and returns each result through a new
 * LiveData. Every public method makes a MutableLiveData, starts an AsyncTask with the ids, and
 * returns at once. The task builds a query URL, fetches the body through ApiClient in
 * doInBackground, parses it, and posts the value from onPostExecute. A null body, or one that
 * fails JSON parsing, is posted as null rather than thrown. Because each call makes a new
 * LiveData, a caller must observe the object returned by that call to see its result.
 */
package core.schoox.careerpath;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CareerPathRepository {

    public static LiveData<CareerPathData> fetchCareerPaths(long userId, long acadId) {
        MutableLiveData<CareerPathData> paths = new MutableLiveData<>();
        FetchPathsTask fetchPaths = new FetchPathsTask(userId, acadId, paths);
        fetchPaths.execute();
        return paths;
    }

    public static LiveData<CareerJob> setJob(long userId, long acadId, long jobId) {
        MutableLiveData<CareerJob> result = new MutableLiveData<>();
        SetJobTask setJob = new SetJobTask(userId, acadId, jobId, result);
        setJob.execute();
        return result;
    }

    public static LiveData<Boolean> unfollowPath(long userId, long acadId, long jobId) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        UnfollowPathTask unfollowPath = new UnfollowPathTask(userId, acadId, jobId, result);
        unfollowPath.execute();
        return result;
    }

    private static class FetchPathsTask extends AsyncTask<String, Void, CareerPathData> {

        /**
         * The ids are appended to this base as further query parameters, acadId before userId.
         */
        String url = SchooxUtils.mobileApiUrl+"academies/career/actions.php?action=getCareerPaths";

        private MutableLiveData<CareerPathData> callback;
        private long userId, acadId;

        FetchPathsTask(long userId, long acadId, MutableLiveData<CareerPathData> callback) {
            this.userId = userId;
            this.acadId = acadId;
            this.callback = callback;
        }

        @Override
        protected CareerPathData doInBackground(String... strings) {
            String result = ApiClient.INSTANCE.getResponse(Application_Schoox.getInstance(), url + "&acadId=" + acadId+ "&userId=" + userId, true);
            CareerPathData paths = null;
            if (result != null) {
                // A body that is not a JSON object leaves paths null, the same value a failed
                // request gives.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    paths = CareerPathData.fromJson(jsonObject);
                } catch (JSONException e) {}
            }
            return paths;
        }

        @Override
        protected void onPostExecute(CareerPathData paths) {
            // postValue hands the value to the main thread asynchronously, so observers receive it
            // on a later main-thread pass even though this method already runs there.
            callback.postValue(paths);
        }
    }

    private static class SetJobTask extends AsyncTask<String, Void, CareerJob> {

        String url = SchooxUtils.mobileApiUrl+"academies/career/actions.php?action=setJob";

        private MutableLiveData<CareerJob> callback;
        private long userId, acadId, jobId;

        SetJobTask(long userId, long acadId, long jobId, MutableLiveData<CareerJob> callback) {
            this.userId = userId;
            this.acadId = acadId;
            this.jobId = jobId;
            this.callback = callback;
        }

        @Override
        protected CareerJob doInBackground(String... strings) {
            // jobId follows acadId and userId as a third query parameter, here and in the unfollow
            // request.
            String result = ApiClient.INSTANCE.getResponse(Application_Schoox.getInstance(), url + "&acadId=" + acadId+ "&userId=" + userId + "&jobId=" + jobId, true);
            CareerJob job = null;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The whole reply is parsed as a single job, so the job fields must sit at its
                    // top level.
                    job = CareerJob.fromJson(jsonObject);
                } catch (JSONException e) {}
            }
            return job;
        }

        @Override
        protected void onPostExecute(CareerJob job) {
            callback.postValue(job);
        }
    }

    private static class UnfollowPathTask extends AsyncTask<String, Void, Boolean> {

        String url = SchooxUtils.mobileApiUrl+"academies/career/actions.php?action=unfollowPath";

        private MutableLiveData<Boolean> callback;
        private long userId, acadId, jobId;

        UnfollowPathTask(long userId, long acadId, long jobId, MutableLiveData<Boolean> callback) {
            this.userId = userId;
            this.acadId = acadId;
            this.jobId = jobId;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String result = ApiClient.INSTANCE.getResponse(Application_Schoox.getInstance(), url + "&acadId=" + acadId+ "&userId=" + userId + "&jobId=" + jobId, true);
            Boolean done = null;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "result" of "success", in any letter case, gives true; any other
                    // value or a missing field gives false, which stays distinct from null for a
                    // failed request or an unparsable body.
                    done = "success".equalsIgnoreCase(jsonObject.optString("result", ""));
                } catch (JSONException e) {}
            }
            return done;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            callback.postValue(done);
        }
    }
}
