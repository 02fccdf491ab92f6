/*
 * Fetches the files of one announcement in the background and hands the raw JSON response to a
 * LiveData. doInBackground posts a form with action, page, academy id, tab and announcement id
 * through ApiClient. onPostExecute or onCancelled then posts the result, or null, to the LiveData
 * the caller supplied.
 */
package core.schoox.announcements;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;
import core.schoox.utils.StringUtils;

import java.util.HashMap;

class AnnouncementFilesTask extends AsyncTask<String, Void, String> {

    private int tab;
    private long announcementId;
    private androidx.lifecycle.MutableLiveData<String> liveData;

    AnnouncementFilesTask(androidx.lifecycle.MutableLiveData<String> liveData, int tab, long announcementId) {
        this.liveData = liveData;
        this.tab = tab;
        this.announcementId = announcementId;
    }

    /**
     * Returns null both when the response is empty and when a NullPointerException occurs, for
     * instance if getAcademy returns null; other exceptions are not caught here.
     */
    @Override
    protected String doInBackground(String... strings) {
        String json = "";
        try {
            String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?";
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> data = new HashMap<>();
            data.put("action", "getAnnouncementFiles");
            data.put("page", "announcements");
            data.put("acadId", String.valueOf(acadId));
            data.put("tab", String.valueOf(tab));


            data.put("announcementId", String.valueOf(announcementId));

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
     * Posting null on cancel means observers receive a value even when the request is abandoned.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }

}
