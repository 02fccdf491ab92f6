/*
 * Fetches one onboarding profile in the background, identified by the id given at construction,
 * and posts the parsed OnboardingProfile or null to the supplied LiveData. The request carries the
 * current academy id and the onboarding id. A null result comes from an empty reply, a caught
 * NullPointerException, or OnboardingProfile.parse failing.
 */
package core.schoox.my_onboarding;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

class FetchOneOnboardingTask extends AsyncTask<String, Void, OnboardingProfile> {

    private String url = SchooxUtils.mobileApiUrl + "academies/panel/onboarding/actions.php?action=getOneUserOnBoarding";
    private MutableLiveData<OnboardingProfile> callback;
    private String onboardingId;

    FetchOneOnboardingTask(MutableLiveData<OnboardingProfile> callback, String onboardingId) {
        this.callback = callback;
        this.onboardingId = onboardingId;
    }

    @Override
    protected OnboardingProfile doInBackground(String... params) {
        OnboardingProfile res = null;
        try {
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> multipartParams = new HashMap<>();
            multipartParams.put("academy_id", String.valueOf(academyId));
            // The id is taken from the constructor; the params passed to execute are not read, so
            // the id must come through the constructor.
            multipartParams.put("onboarding_id", onboardingId);
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, multipartParams,null, true) ;
            if (response != null && !response.equalsIgnoreCase("")) {
                return OnboardingProfile.parse(response);
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
        }
        return res;
    }

    @Override
    protected void onPostExecute(OnboardingProfile summary) {
        super.onPostExecute(summary);
        callback.postValue(summary);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation posts null, the same value a failed fetch delivers.
        callback.postValue(null);
    }
}
