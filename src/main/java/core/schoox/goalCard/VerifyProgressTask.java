/*
 * Asks the goals actions endpoint to verify one goal's progress in the background and posts the
 * outcome to the LiveData it was given. The value posted is the server's "verified" flag. Null is
 * posted for an empty response, any exception or cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyProgressTask extends AsyncTask<String, String, Boolean> {
    private long goalId;
    private String originPage;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Receives the result. Null signals failure to observers.
     */
    private androidx.lifecycle.MutableLiveData<Boolean> result;

    public VerifyProgressTask(androidx.lifecycle.MutableLiveData<Boolean> result, long goalId, String originPage) {
        this.result = result;
        this.goalId = goalId;
        this.originPage = originPage;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            int academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
            String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?";

            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(academyId));
            params.put("action", "verifyGoalProgress");
            params.put("page", "goal");
            params.put("tab", "about");
            params.put("originPage", originPage);

            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            if (response != null && !response.equalsIgnoreCase("")) {
                JSONObject jObject = new JSONObject(response);
                JSONObject dataObject = jObject.getJSONObject("data");
                // A missing "verified" flag counts as false. A missing "data" object throws and
                // ends in null.
                return dataObject.optBoolean("verified", false);
            } else
                return null;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean verified) {
        super.onPostExecute(verified);
        result.postValue(verified);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task still posts null so observers are not left waiting.
        result.postValue(null);
    }
}
