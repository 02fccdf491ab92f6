/*
 * Requests the announcement filter types for one tab in the background and posts the raw JSON
 * response, or null, to a LiveData the caller supplies. Unlike the sibling tasks, action and page
 * travel in the URL query string, and only the academy id and tab go in the posted form.
 */
package core.schoox.announcements;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;
import core.schoox.utils.StringUtils;

import java.util.HashMap;

// loads the announcement filter types for a tab
class AnnouncementFilterTypesTask extends AsyncTask<String, Void, String> {

    private androidx.lifecycle.MutableLiveData<String> liveData;

    private int tab;

    AnnouncementFilterTypesTask(androidx.lifecycle.MutableLiveData<String> liveData, int tab) {
        this.liveData = liveData;
        this.tab = tab;
    }

    /**
     * An empty response or a NullPointerException, such as one from a missing academy, becomes
     * null, which onPostExecute forwards unchanged.
     */
    @Override
    protected String doInBackground(String... strings) {
        String json = "";
        try {
            String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?action=getAnnouncementFilterTypes&page=" + "announcements";
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> data = new HashMap<>();
            data.put("acadId", String.valueOf(acadId));
            data.put("tab", String.valueOf(tab));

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
     * Cancellation also posts null, so observers cannot tell it apart from a failed request.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }

}
