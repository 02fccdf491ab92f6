/*
 * Fetches a user's certificates from the mobile API off the main thread and hands the parsed
 * result to observers through LiveData. Each call to fetchCertifications creates a new LiveData
 * and starts one task that fills it once. The value is the parsed response, or null when there is
 * no response body or the JSON cannot be parsed.
 */
package core.schoox.my_certificates;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificatesRepository {

    /**
     * @return An instance of livedata to observe for changes in the cloud data
     */
    public static LiveData<CertificationsResponse> fetchCertifications(long acadId, long userId) {
        MutableLiveData<CertificationsResponse> certifications = new MutableLiveData<>();

        new FetchCertificationsTask(acadId, userId, certifications).execute();

        return certifications;
    }

    private static class FetchCertificationsTask extends AsyncTask<String, Void, CertificationsResponse> {
        /**
         * #1 and #2 are replaced by the academy id and user id; for example, 12 and 34 give
         * "...acadId=12&userId=34".
         */
        String url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=get_my_certifications&acadId=#1&userId=#2";
        private final long acadId;
        private final long userId;
        private MutableLiveData<CertificationsResponse> liveData;

        FetchCertificationsTask(long acadId, long userId, MutableLiveData<CertificationsResponse> certifications) {
            this.acadId = acadId;
            this.userId = userId;
            this.liveData = certifications;
        }

        @Override
        protected CertificationsResponse doInBackground(String... strings) {
            String request = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url.replace("#1", String.valueOf(acadId)).replace("#2", String.valueOf(userId)), true);

            if (request != null) {
                try {
                    return CertificationsResponse.parse(new JSONObject(request));
                } catch (JSONException e) {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(CertificationsResponse certifications) {
            // Runs on the main thread after the background work and delivers the single result,
            // including null, to every observer of this LiveData.
            liveData.postValue(certifications);
        }
    }
}
