/*
 * Loads one page of credit rules for the dashboard on a background thread and posts the raw reply
 * to a LiveData. The constructor keeps the filters, search key, offset and cycle. doInBackground
 * sends them as form parameters through ApiClient.fetchWithParams, and onPostExecute or
 * onCancelled delivers the reply or null to observers.
 */
package core.schoox.dashboard.credits;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

class RulesDashboardTask extends AsyncTask<String,Void,String> {

    private MutableLiveData<String> callback;
    private String type, aboveUnit, unit, job, key;
    private int offset, cycle;

    RulesDashboardTask(MutableLiveData<String> callback, String type, String aboveUnit, String unit, String job, String key, int offset, int cycle) {
        this.callback = callback;
        this.type = type;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.key = key;
        this.offset = offset;
        this.cycle = cycle;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/ajax/actions.php?";
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            String result = null;
            // Parameters are passed raw, nulls included. The four sDropDowns keys use the bracket
            // form that PHP reads as one array of filters.
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getRulesDashboard");
            params.put("page", "credits");
            params.put("academyId",String.valueOf(academyId));
            params.put("key",key);
            params.put("offset",String.valueOf(offset));
            params.put("cycle", String.valueOf(cycle));
            // The sort order is fixed at 0 here, unlike the rule users request, where the caller
            // chooses it.
            params.put("order","0");
            params.put("sDropDowns[sType]",type);
            params.put("sDropDowns[sAboveUnit]",aboveUnit);
            params.put("sDropDowns[sUnit]",unit);
            params.put("sDropDowns[sJob]",job);
            result = ApiClient.INSTANCE.fetchWithParams(Application_Schoox.getInstance(), url, 1, params, null,true);
            // Null is returned for an empty reply and also for a NullPointerException, for
            // instance when no academy is loaded, so observers need to check only for null.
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
