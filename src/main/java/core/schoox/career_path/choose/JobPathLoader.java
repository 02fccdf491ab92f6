/*
 * Loads one job's ranking details on a background thread and delivers them through a new LiveData
 * made for each call. fetchJobPath starts an AsyncTask that appends the academy, user and job ids
 * to the request URL and fetches it through ApiClient. The task then parses the body into
 * JobPathDetails and pairs it with the row position. A failed parse still produces a
 * JobPathResult, only with null details.
 */
package core.schoox.career_path.choose;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class JobPathLoader {

    public static LiveData<JobPathResult> fetchJobPath(long userId, long academyId, long jobId, int position) {
        MutableLiveData<JobPathResult> liveData = new MutableLiveData<>();
        new fetchPathTask(userId, academyId, jobId, position, liveData).execute();
        return liveData;
    }

    private static class fetchPathTask extends AsyncTask<String, Void, JobPathResult> {

        /**
         * Base URL of each task; the ids are appended in doInBackground, e.g. academy 5, user 7
         * and job 9 add "&acadId=5&userId=7&jobId=9".
         */
        String url = SchooxUtils.mobileApiUrl + "academies/career/actions.php?&action=previewPath";
        private long userId;
        private long academyId;
        private long jobId;
        private int position;
        private MutableLiveData<JobPathResult> liveData;

        public fetchPathTask(long userId, long academyId, long jobId, int position, MutableLiveData<JobPathResult> liveData) {
            this.userId = userId;
            this.academyId = academyId;
            this.jobId = jobId;
            this.position = position;
            this.liveData = liveData;
        }

        @Override
        protected JobPathResult doInBackground(String... strings) {
            Application_Schoox app = Application_Schoox.getInstance();
            String url =  this.url
                    + "&acadId=" + academyId
                    + "&userId=" + userId
                    + "&jobId=" + jobId;

            String response = ApiClient.INSTANCE.getRequest(app, url, true);
            return new JobPathResult(position, JobPathDetails.parse(response));
        }

        @Override
        protected void onPostExecute(JobPathResult result) {
            // onPostExecute runs on the main thread, and postValue hands the result on to the
            // LiveData's observers.
            liveData.postValue(result);
        }
    }
}
