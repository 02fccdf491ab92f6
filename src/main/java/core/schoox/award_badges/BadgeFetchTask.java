/*
 * Fetches one page of badges in the background for a given search text, start offset, filter type
 * and academy. It posts the raw response string, or null on failure or cancel, into the LiveData
 * shared with BadgeViewModel.
 */
package core.schoox.award_badges;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

class BadgeFetchTask extends AsyncTask<String, Void, String> {
    private MutableLiveData<String> results;
    private int start;
    private int type;
    private long academyId;
    private String search;

    /**
     * All request values are captured at construction, so the background work reads no activity
     * state.
     */
    BadgeFetchTask(MutableLiveData<String> results, String search,int start, int type, long academyId) {
        this.results = results;
        this.start = start;
        this.type = type;
        this.academyId = academyId;
        this.search = search;
    }

    @Override
    protected String doInBackground(String... params) {
        String webResponse = null;
        try {
            // The search text goes into the query encoded, joined to the start offset and the
            // filter type.
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getAll&page=assignPage&search=" + Uri.encode(search) + "&start=" + start + "&type=badges&typeDropdown=" + type;
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("academyId", String.valueOf(academyId));
            params1.put("restrictList", "undefined");
            params1.put("unassign", "undefined");
            params1.put("categoryId", "0");
            webResponse = ApiClient.INSTANCE.performRequest(Application_Schoox.getAppContext(), url, 1, params1, null, true);

            if (webResponse == null || webResponse.equalsIgnoreCase(""))
                return null;
        } catch (NullPointerException ex) {
            SchooxUtils.logError(ex);
            webResponse = null;
        }

        return webResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread and hands the result, null included, to the LiveData observer.
        results.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation also posts null, so the observer still clears the spinner and the loading
        // flag.
        results.postValue(null);
    }
}
