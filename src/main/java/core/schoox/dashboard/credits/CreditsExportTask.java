/*
 * Requests a credits export on a background thread and hands the raw reply to a LiveData. The
 * constructor stores the filters, and doInBackground puts them into a query string and calls
 * ApiClient.fetch. onPostExecute or onCancelled then posts the outcome, so observers receive
 * either the reply text or null.
 */
package core.schoox.dashboard.credits;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

class CreditsExportTask extends AsyncTask<String,Void,String> {

    private MutableLiveData<String> callback;
    private String type, aboveUnit, unit, job;
    private int cycle;

    CreditsExportTask(MutableLiveData<String> callback, String type, String aboveUnit, String unit, String job, int cycle) {
        this.callback = callback;
        this.type = type;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.cycle = cycle;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only a NullPointerException is caught, such as one raised when getAcademy returns null.
        // An empty reply is turned into null, so observers test a single failure value.
        try {
            String url = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?";
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            // The filter values are URL encoded before they are added to the query string.
            url += "action=getCredits&page=dashboard&background=1&membersType=3&academyId=" + academyId + "&cycle=" + cycle +
                    "&sType=" + encode(type) + "&sAboveUnit=" + encode(aboveUnit) + "&sUnit=" + encode(unit) + "&sJob=" + encode(job);
            String result = ApiClient.INSTANCE.fetch(Application_Schoox.getInstance(), url, true);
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

    /**
     * A null filter becomes the literal text null in the query. Every Java platform must support
     * UTF-8, so the fallback to the raw value only satisfies the checked exception.
     */
    private static String encode(String value) {
        if (value == null)
            return "null";
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return value;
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
        // Posting null on cancel gives observers the same value they get for a failed request.
        callback.postValue(null);
    }
}
