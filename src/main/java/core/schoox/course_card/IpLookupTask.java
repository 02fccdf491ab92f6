/*
 * Runs a single GET request off the main thread to the mobile geocoding endpoint's get_ip action
 * and parses the reply as JSON. The callback hears onRefreshRequested before the request starts
 * and gets the result afterwards; both happen on the main thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

class IpLookupTask extends AsyncTask<Void, Void, JSONObject> {
    private NetworkCallback callback;

    public IpLookupTask(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) callback.onRefreshRequested();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        try {
            // Any failure, whether in the request or in parsing, is logged and leaves json null,
            // so onJsonReceived must cope with a null result.
            json = new JSONObject(ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), SchooxUtils.mobileApiUrl + "geocoding_mobile.php?action=get_ip", false));
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (callback != null) callback.onJsonReceived(result);
    }
}
