/*
 * Fetches employee dashboard statistics for one key on a background thread and reports the outcome
 * through a GeneralDashboardCallback. doInBackground requests the stats and parses them, and
 * onPostExecute sends a null result to onError and any other result to onResult; cancellation goes
 * to onCancelled.
 */
package core.schoox.dashboard.employees.general;

import android.os.AsyncTask;

import core.schoox.dashboard.employees.EmployeeStats;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class EmployeesStatsTask extends AsyncTask<String, Void, EmployeeStats> {
    private GeneralDashboardCallback<EmployeeStats, Object> callback;
    private String key;


    public EmployeesStatsTask(GeneralDashboardCallback<EmployeeStats, Object> callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    protected EmployeeStats doInBackground(String... strings) {
        // Only the key given to the constructor is used; the arguments passed to execute are
        // ignored, and the key is appended to the query as is.
        String url = SchooxUtils.mobileApiUrl + "academies/ajax/dashboardActions.php?action=dashboardEmployeesStats&key=" + key;
        String json = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        SchooxUtils.logDebug("sync progress:" + json);
        return EmployeeStats.parse(json);
    }

    @Override
    protected void onPostExecute(EmployeeStats stats) {
        // A null result from EmployeeStats.parse counts as failure, and the error payload passed
        // on is always null.
        if (stats == null) {
            callback.onError(this, null);
        } else {
            callback.onResult(this, stats);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

}
