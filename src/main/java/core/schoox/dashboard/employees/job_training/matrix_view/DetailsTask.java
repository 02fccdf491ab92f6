/*
 * Sends one POST to the matrix details action and hands the raw reply string to the caller's
 * LiveData, whose observers parse it. The constructor fixes every parameter. doInBackground makes
 * the call off the main thread, and onPostExecute publishes the reply on the main thread. As with
 * any AsyncTask, an instance runs only once, so each page needs a new task.
 */
package core.schoox.dashboard.employees.job_training.matrix_view;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

/**
 * Loads one page of the matrix's detail rows (a column expanded, or one linked user); the reply is
 * posted to the given LiveData, null when the request failed.
 */
public class DetailsTask extends AsyncTask<Void, Void, String> {

    private final MutableLiveData<String> result;
    private final HashMap<String, String> params = new HashMap<>();

    public DetailsTask(MutableLiveData<String> result, String customFilter, String jobId, String type, String unitId,
                       String positionId, String linkedUser, String searchKeyword, int pageNumber, String sortBy,
                       String expandColumn, String dueDate, int jtType) {
        this.result = result;
        // The academy id is read when the task is built, not when it runs, so the task keeps the
        // academy of the moment it was created.
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
        params.put("filterBy", customFilter);
        params.put("jid", jobId);
        params.put("sType", type);
        params.put("sUnit", unitId);
        params.put("sJob", positionId);
        params.put("userId", linkedUser);
        params.put("key", searchKeyword);
        // The page number is sent as the offset exactly as passed, with no page size applied; for
        // example, 2 goes out as "2".
        params.put("offset", String.valueOf(pageNumber));
        params.put("sortBy", sortBy);
        params.put("expand", expandColumn);
        params.put("dueDate", dueDate);
        params.put("jtType", String.valueOf(jtType));
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getMatrixViewDetails&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String response) {
        // setValue is allowed here because onPostExecute runs on the main thread; a null reply is
        // passed on as well.
        result.setValue(response);
    }
}
