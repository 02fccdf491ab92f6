/*
 * Sends a delete or unsend request for one announcement on a background thread and hands the
 * server reply to a LiveData. The constructor fixes the target tab, the announcement id and the
 * mode. doInBackground posts these as form fields, together with the current academy id. It
 * returns the reply text, or null when the reply is empty or a NullPointerException occurs.
 */
package core.schoox.announcements;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.HashMap;

class AnnouncementActionTask extends AsyncTask<String, Void, String> {

    private androidx.lifecycle.MutableLiveData<String> callback;
    private int tab;
    private long announcementId;
    /**
     * True sends the unsendAnnouncements action; false sends deleteAnnouncement.
     */
    private boolean unsend;

    AnnouncementActionTask(androidx.lifecycle.MutableLiveData<String> callback, int tab, long announcementId, boolean unsend){
        this.callback = callback;
        this.tab = tab;
        this.announcementId = announcementId;
        this.unsend = unsend;
    }

    @Override
    protected String doInBackground(final String... params) {
        try {
            String mobileAPIURL = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?";
            int academyId = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, String> hashmap = new HashMap<String, String>();

            if(unsend){
                hashmap.put("action", "unsendAnnouncements");
            }else{
                hashmap.put("action", "deleteAnnouncement");
            }

            hashmap.put("page", "announcements");
            hashmap.put("acadId", String.valueOf(academyId));
            hashmap.put("tab", String.valueOf(tab));
            hashmap.put("announcementId", String.valueOf(announcementId));

            String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), mobileAPIURL, 1, hashmap, null, true);

            // An empty reply becomes null, so observers need only a null check to detect failure.
            if (StringUtils.isNullOrEmpty(result)) {
                return null;
            } else {
                return result;
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        callback.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation also posts null, so observers are not left waiting for a reply.
        callback.postValue(null);
    }
}
