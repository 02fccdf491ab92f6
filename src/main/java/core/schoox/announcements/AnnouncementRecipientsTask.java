/*
 * Loads the recipients of one announcement in the background and delivers the raw JSON response to
 * a LiveData the caller supplies. The posted form carries the action, page, academy id, tab and
 * announcement id, plus a request type passed through unchanged from the constructor. The response
 * is not parsed here.
 */
package core.schoox.announcements;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;
import core.schoox.utils.StringUtils;

import java.util.HashMap;

class AnnouncementRecipientsTask extends AsyncTask<String, Void, String> {

    private int tab;
    private long announcementId;
    private int requestType;
    private androidx.lifecycle.MutableLiveData<String> liveData;

    AnnouncementRecipientsTask(androidx.lifecycle.MutableLiveData<String> liveData, int tab, long announcementId, int requestType) {
        this.liveData = liveData;
        this.tab = tab;
        this.announcementId = announcementId;
        this.requestType = requestType;
    }

    /**
     * Null is returned for an empty response and for a NullPointerException, such as when no
     * academy is set; onPostExecute posts that null like any other result.
     */
    @Override
    protected String doInBackground(String... strings) {
        String json = "";
        try {
            String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?";
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> data = new HashMap<>();
            data.put("action", "getAnnouncementRecipients");
            data.put("page", "announcements");
            data.put("acadId", String.valueOf(acadId));
            data.put("tab", String.valueOf(tab));

            data.put("announcementId", String.valueOf(announcementId));
            data.put("requestType", String.valueOf(requestType));

            json = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, data, null, true);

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

    /**
     * A cancelled task still posts null, so the LiveData is overwritten even when no request
     * completed.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }

}
