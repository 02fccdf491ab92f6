/*
 * Fetches one batch of announcements for a tab in the background and posts the raw JSON response,
 * or null, to a LiveData the caller supplies. The request form combines fixed fields (academy id,
 * offset, tab, source id and sender id) with any extra filter parameters.
 */
package core.schoox.announcements;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;
import core.schoox.utils.StringUtils;

import java.util.HashMap;

class AnnouncementsTask extends AsyncTask<String, Void, String> {

    private int offset;
    private int tab;
    private long senderId;
    private long sourceId;
    private HashMap<String, String> extraParams;
    private androidx.lifecycle.MutableLiveData<String> liveData;

    AnnouncementsTask(androidx.lifecycle.MutableLiveData<String> liveData, int offset, int tab, long sourceId, long senderId, HashMap<String, String> extraParams) {
        this.liveData = liveData;
        this.offset = offset;
        this.tab = tab;
        this.sourceId = sourceId;
        this.extraParams = extraParams;
        this.senderId = senderId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String json = "";
        try {
            String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?action=getAnnouncements&page=" + "announcements";
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> data = new HashMap<>();
            data.put("acadId", String.valueOf(acadId));
            data.put("offset", String.valueOf(offset));
            data.put("tab", String.valueOf(tab));

            data.put("sourceId", String.valueOf(sourceId));
            data.put("senderId", String.valueOf(senderId));

            // Extra parameters are added after the fixed fields, so a shared key takes the extra
            // value; extraParams {"offset":"40"} sends offset 40 whatever offset the constructor
            // got. A null extraParams makes putAll throw a NullPointerException, which the catch
            // below turns into a null result.
            HashMap<String, String> params = new HashMap<>();
            params.putAll(extraParams);
            data.putAll(params);

            json = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, data, null, true);

            // An empty response also yields null, which onPostExecute posts just as it does for a
            // failure.
            if (StringUtils.isNullOrEmpty(json)) {
                return null;
            }

        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }

        return json;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        liveData.postValue(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }

}
