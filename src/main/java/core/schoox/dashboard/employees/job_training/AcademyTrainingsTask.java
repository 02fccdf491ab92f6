/*
 * Fetches an academy's trainings as one raw response string. doInBackground builds a GET URL for
 * the export handler from the academy id, search text and sorting, and sends it through ApiClient.
 * onPostExecute then reports the result to the TaskCallback on the main thread: onSuccess for a
 * non-null body and onError otherwise. A cancelled task calls onCancel instead.
 */
package core.schoox.dashboard.employees.job_training;

import android.net.Uri;
import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class AcademyTrainingsTask extends AsyncTask<String, String, String> {
    private int academyId;
    private final TaskCallback<String, Object> callback;
    private String search;
    private int sorting;


    public AcademyTrainingsTask(int academyId, String search, int sorting, TaskCallback<String, Object> callback) {
        this.callback = callback;
        this.academyId = academyId;
        this.search = search;
        this.sorting = sorting;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Uri.encode escapes the search text so spaces or "&" in it cannot split the query. For
        // example, "a&b" is sent as "a%26b".
        String url = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?"+"academyId=" + Integer.toString(this.academyId) +
                "&action=getAcademyTrainings&background=true&page=dashboard&"+
                "search=" + Uri.encode(search) + "&sorting=" + sorting;

        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        // An exception thrown inside onSuccess is caught here and reported again as onError with a
        // null error.
        try {
            if (data != null) {
                callback.onSuccess(AcademyTrainingsTask.this, data);
            } else {
                callback.onError(AcademyTrainingsTask.this, null);
            }
        } catch (Exception e) {
            callback.onError(AcademyTrainingsTask.this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs onCancelled in place of onPostExecute, so each task ends in exactly one
        // of onSuccess, onError or onCancel.
        callback.onCancel(AcademyTrainingsTask.this);
        super.onCancelled();
    }
}
