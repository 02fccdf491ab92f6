package core.schoox.home_page;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

/**
 * Handles the loading of the users frontend homepage.
 */
public class HomePageLoader {

    /**
     * Fetches the home page blocks in the background.
     */
    private static class FetchHomePageTask extends AsyncTask<String, Void, HomePageResponse> {

        // the url for the learning home page blocks info
        String url = SchooxUtils.mobileApiUrl + "academies/panel/homepage/actions.php?&action=getUserHomepage";

        // the user
        private long userId;

        // the current academy
        private long academyId;

        // the result
        private MutableLiveData<HomePageResponse> result;

        /**
         * The constructor takes the user id first and then the academy id, the reverse of the
         * HomeArgs field order.
         */
        public FetchHomePageTask(long userId, long academyId, MutableLiveData<HomePageResponse> result) {
            this.userId = userId;
            this.academyId = academyId;
            this.result = result;
        }

        @Override
        protected HomePageResponse doInBackground(String... params) {
            // The academy and user ids are appended as query parameters to the fixed homepage
            // action url; the request runs on the background thread.
            String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url + "&acadId=" + academyId + "&userId=" + userId, true);
            // The response is parsed on the background thread as well; the parsed value, or null,
            // goes straight into the LiveData.
            return HomePageResponse.parse(response);
        }

        @Override
        protected void onPostExecute(HomePageResponse response) {
            // Runs on the main thread, so the value can be set directly on the LiveData.
            result.postValue(response);
        }

    }

    /**
     * Loads the home page.
     *
     * @return the LiveData that will hold the parsed home page once loading has finished.
     */
    public static LiveData<HomePageResponse> fetchHomePage(final long userId, final long academyId) {
        // A new LiveData is created and returned for every call, and it stays empty until the task
        // finishes.
        MutableLiveData<HomePageResponse> result = new MutableLiveData<HomePageResponse>();
        new FetchHomePageTask(userId, academyId, result).execute();
        return result;
    }

}
