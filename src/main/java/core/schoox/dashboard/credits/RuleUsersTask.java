/*
 * Fetches one page of the users attached to a credit rule on a background thread and posts the raw
 * reply to a LiveData. The constructor stores the filters, search key, offset, cycle, rule id and
 * sort order. These are sent as form parameters through ApiClient.fetchWithParams, and the reply
 * or null reaches observers in onPostExecute or onCancelled.
 */
package core.schoox.dashboard.credits;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

class RuleUsersTask extends AsyncTask<String,Void,String> {

    private MutableLiveData<String> callback;
    private long ruleId;
    private String type, aboveUnit, unit, job, order, key;
    private int offset, cycle;

    RuleUsersTask(MutableLiveData<String> callback, String type, String aboveUnit, String unit, String job, String key, int offset, int cycle, long ruleId, String order) {
        this.callback = callback;
        this.type = type;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.key = key;
        this.offset = offset;
        this.cycle = cycle;
        this.ruleId = ruleId;
        this.order = order;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/ajax/actions.php?";
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            String result = null;
            // Values go in unencoded and may be null, which leaves encoding and null handling to
            // ApiClient. The bracketed sDropDowns keys use the form PHP reads as one array holding
            // the four filters.
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getRuleUsers");
            params.put("page", "credits");
            params.put("ruleId", String.valueOf(ruleId));
            params.put("academyId", String.valueOf(academyId));
            params.put("key", key);
            params.put("offset",String.valueOf(offset));
            params.put("cycle", String.valueOf(cycle));
            // Unlike RulesDashboardTask, which always sends 0, this task takes the sort order from
            // the caller.
            params.put("order",order);
            params.put("sDropDowns[sType]", type);
            params.put("sDropDowns[sAboveUnit]", aboveUnit);
            params.put("sDropDowns[sUnit]", unit);
            params.put("sDropDowns[sJob]", job);
            result = ApiClient.INSTANCE.fetchWithParams(Application_Schoox.getInstance(), url, 1, params, null, true);
            // An empty reply is reported as null. So is a NullPointerException, such as one from a
            // missing academy, so observers see a single failure value.
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            }
            else
                return null;
        }
        catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.postValue(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }
}
