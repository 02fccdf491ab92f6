/*
 * Posts the matrix filters to the matrix units action, including a course id and an expanded
 * column. The parameters are collected in the constructor, and the request runs in doInBackground.
 * The task holds no LiveData or callback, so the reply only reaches the debug log from
 * onPostExecute, and the caller learns nothing of its result.
 */
package core.schoox.dashboard.employees.job_training.matrix_view;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

/**
 * Asks the server for the matrix grouped by units with the given filters; nothing of the view
 * model waits for the reply, which is only logged.
 */
public class UnitsTask extends AsyncTask<Void, Void, String> {

    /**
     * Filled once in the constructor and only read afterwards, by doInBackground.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public UnitsTask(String customFilter, String jobId, String type, String unitId, String positionId,
                     String searchKeyword, String sortBy, String sortParam, String course, String expandColumn, int jtType) {
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
        params.put("filterBy", customFilter);
        params.put("jid", jobId);
        params.put("sType", type);
        params.put("sUnit", unitId);
        params.put("sJob", positionId);
        params.put("key", searchKeyword);
        params.put("sortBy", sortBy);
        params.put("sort", sortParam);
        params.put("courseId", course);
        params.put("expand", expandColumn);
        // jtType is the only int parameter here and is sent as its decimal string.
        params.put("jtType", String.valueOf(jtType));
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getMatrixViewUnits&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String response) {
        SchooxUtils.logDebug("matrix units: " + response);
    }
}
