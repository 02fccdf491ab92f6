/*
 * Loads the general dashboard statistics on a background thread for the current academy and the
 * four filter ids in the given SearchFilter, then parses the response into EmployeeStats. It
 * reports on the main thread: onResult for a parsed object, onError with a null error when parsing
 * yields null, and onCancelled on cancellation.
 */
package core.schoox.dashboard.employees.general;

import android.os.AsyncTask;

import core.schoox.dashboard.employees.EmployeeStats;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class GeneralDashboardTask extends AsyncTask<String, Void, EmployeeStats> {
    private final GeneralDashboardCallback<EmployeeStats, Object> callback;
    private SearchFilter filters;

    public GeneralDashboardTask(GeneralDashboardCallback<EmployeeStats, Object> callback, SearchFilter filters) {
        this.callback = callback;
        this.filters = filters;
    }

    @Override
    protected EmployeeStats doInBackground(String... voids) {
        // The academy id and the four filter ids are concatenated into the query unchanged;
        // filters must be non-null, since each getter is called here.
        String url = SchooxUtils.mobileApiUrl + "mobile/dashboard.php?action=get_general_dashboard" +
                "&acadId=" + Application_Schoox.getInstance().getAcademy().getAcademyId() +
                "&sType=" + filters.getSType() +
                "&sAboveUnit=" + filters.getSAboveUnit() +
                "&sUnit=" + filters.getSUnit() +
                "&sJob=" + filters.getSJob();
        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        SchooxUtils.logDebug("sync progress:" + response);
        return EmployeeStats.fromJson(response);
    }

    @Override
    protected void onPostExecute(EmployeeStats response) {
        if (response == null)
            callback.onError(this, null);
        else callback.onResult(this, response);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }
}
