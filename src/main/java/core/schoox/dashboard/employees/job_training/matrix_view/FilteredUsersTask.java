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

    public FilteredUsersTask(MutableLiveData<String> result, String filterOption, String filterSub, String category,
                             String unitFilter, String positionFilter, String memberFilter, String searchQuery,
                             String sortMode, String sortColumn, String dueDate, int jtType) {
        this.result = result;
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
        params.put("filterBy", filterOption);
        params.put("jid", filterSub);
        params.put("sType", category);
        params.put("sAboveUnit", unitFilter);
        params.put("sUnit", positionFilter);
        params.put("sJob", memberFilter);
        params.put("key", searchQuery);
        params.put("sort", sortMode);
        params.put("sortBy", sortColumn);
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
        result.setValue(response);
    }
}
