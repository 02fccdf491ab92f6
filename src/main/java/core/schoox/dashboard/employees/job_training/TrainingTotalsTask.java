/*
 * Loads the academy dashboard's training totals. doInBackground builds a GET URL from the academy,
 * compliance, search, sortBy, startLazy and category values, fetches it and parses the body with
 * TrainingsResponse.parse, all on the worker thread. onPostExecute passes a non-null result,
 * together with startLazy, to ProgressTaskCallback.onProgress; otherwise it calls onError. A
 * cancelled task calls onCancel instead.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrainingTotalsTask extends AsyncTask<String, String, TrainingsResponse> {
    private int academyId;
    private int categoryId;
    private int compliance;
    private final ProgressTaskCallback<TrainingsResponse, Object> callback;
    private String search;
    private int sortBy;
    private int startLazy;


    public TrainingTotalsTask(int academyId, int categoryId, int sortBy, int compliance, int startLazy, String search, ProgressTaskCallback<TrainingsResponse, Object> callback) {
        this.callback = callback;
        this.academyId = academyId;
        this.categoryId = categoryId;
        this.compliance = compliance;
        this.sortBy = sortBy;
        this.startLazy = startLazy;
        this.search = search;
    }

    @Override
    protected TrainingsResponse doInBackground(String... strings) {
        // Starts empty so that, if encoding fails, the query carries an empty search. search
        // itself must not be null. URLEncoder uses form encoding, so "safety training" is sent as
        // "safety+training".
        String searchData = "";
        try {
            searchData = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SchooxUtils.logError(e);
        }
        String url = SchooxUtils.mobileApiUrl + "course/training/actions.php?"+"academy_id=" + Integer.toString(this.academyId) +
                "&action=totals&compliance="+Integer.toString(this.compliance)+"&page=academy_dashboard&"+
                "search=" + searchData + "&sortBy=" + Integer.toString(this.sortBy) +"&startLazy="+Integer.toString(this.startLazy) +"&category_id="+this.categoryId;

        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);

        // Parsing here keeps JSON work off the main thread; a null result means no usable
        // response.
        return TrainingsResponse.parse(response);
    }

    @Override
    protected void onPostExecute(TrainingsResponse response) {
        super.onPostExecute(response);

        try {
            if (response != null) {
                // startLazy is passed as the progress code; DashboardTrainingsViewModel stores it
                // as totalCount.
                callback.onProgress(TrainingTotalsTask.this, response, this.startLazy);
            } else {
                callback.onError(TrainingTotalsTask.this, null);
            }
        } catch (Exception e) {
            callback.onError(TrainingTotalsTask.this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel(TrainingTotalsTask.this);
        super.onCancelled();
    }
}
