/*
 * Fetches the user's onboarding summary for the current academy on a background thread and
 * delivers it through the LiveData passed in. doInBackground posts the academy id and parses the
 * reply into an OnboardingSummary. It yields null on an empty reply, a caught NullPointerException
 * or a parse failure. onPostExecute or onCancelled then posts that result, or null.
 */
package core.schoox.my_onboarding;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

class FetchAllOnboardingsTask extends AsyncTask<String, Void, OnboardingSummary> {

    private String url = SchooxUtils.mobileApiUrl + "academies/panel/onboarding/actions.php?action=getAllUserOnBoardings";
    private MutableLiveData<OnboardingSummary> callback;

    FetchAllOnboardingsTask(MutableLiveData<OnboardingSummary> callback) {
        this.callback = callback;
    }

    @Override
    protected OnboardingSummary doInBackground(String... params) {
        OnboardingSummary res = null;
        try {
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> multipartParams = new HashMap<>();
            multipartParams.put("academy_id", String.valueOf(academyId));
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, multipartParams,null, true) ;
            // A null or empty body skips parsing, so the result stays null.
            if (response != null && !response.equalsIgnoreCase("")) {
                return OnboardingSummary.parse(response);
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
        }
        return res;
    }

    @Override
    protected void onPostExecute(OnboardingSummary summary) {
        super.onPostExecute(summary);
        callback.postValue(summary);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Posting null on cancel lets observers leave their loading state.
        callback.postValue(null);
    }
}
