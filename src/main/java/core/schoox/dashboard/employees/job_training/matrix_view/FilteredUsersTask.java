/*
 * Posts the chosen matrix filters to the matrix view action and hands the raw reply to the
 * caller's LiveData. All parameters are fixed in the constructor, and the request runs in
 * doInBackground off the main thread. onPostExecute then publishes the string on the main thread.
 * Compared with the details request, it adds the above-unit filter and a sort parameter but has no
 * page offset, user or expanded column.
 */
package core.schoox.dashboard.employees.job_training.matrix_view;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

/**
 * Loads the job training matrix for the chosen filters; the reply (parsed with MatrixStatus) is
 * posted to the given LiveData, null when the request failed.
 */
public class FilteredUsersTask extends AsyncTask<Void, Void, String> {

    private final MutableLiveData<String> result;
    private final HashMap<String, String> params = new HashMap<>();

    public FilteredUsersTask(MutableLiveData<String> result, String customFilter, String jobId, String type,
                             String aboveUnitId, String unitId, String positionId, String searchKeyword,
                             String sortParam, String sortBy, String dueDate, int jtType) {
        this.result = result;
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
        params.put("filterBy", customFilter);
        params.put("jid", jobId);
        params.put("sType", type);
        params.put("sAboveUnit", aboveUnitId);
        params.put("sUnit", unitId);
        params.put("sJob", positionId);
        params.put("key", searchKeyword);
        // Both sort and sortBy are sent; the task passes them through unchanged.
        params.put("sort", sortParam);
        params.put("sortBy", sortBy);
        params.put("dueDate", dueDate);
        params.put("jtType", String.valueOf(jtType));
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = core.schoox.utils.SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getMatrixView&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String response) {
        // Called on the main thread, so setValue is allowed; observers receive the string even
        // when it is null.
        result.setValue(response);
    }
}
