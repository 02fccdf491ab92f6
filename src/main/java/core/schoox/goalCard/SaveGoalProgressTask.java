/*
 * Saves a new progress figure for a goal from the dashboard page and returns the server's parsed
 * GoalProgress through a LiveData. The request JSON carries the academy id, goal id, view type and
 * the value under one of two keys chosen by useCurrentValue. The raw reply string goes straight to
 * GoalProgress.parse. onPostExecute posts that result, or null when building the body, the academy
 * lookup or an empty reply fails, while onCancelled posts null.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SaveGoalProgressTask extends AsyncTask<String, Void, GoalProgress> {

    private long goalId;
    private String progressValue;
    private String viewType;
    private androidx.lifecycle.MutableLiveData<GoalProgress> resultCallback;
    String actionUrl = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=saveGoalCurrentValue&page=dashboard";
    /**
     * True sends progressValue as current_value, false as progress; for example true with "40"
     * sends current_value "40" and no progress key.
     */
    private boolean useCurrentValue;

    SaveGoalProgressTask(boolean useCurrentValue, long goalId, String progressValue, String viewType,
                         androidx.lifecycle.MutableLiveData<GoalProgress> resultCallback) {
        this.goalId = goalId;
        this.progressValue = progressValue;
        this.viewType = viewType;
        this.resultCallback = resultCallback;
        this.useCurrentValue = useCurrentValue;
    }

    @Override
    protected GoalProgress doInBackground(String... params) {
        try {

            // If no academy is set, this throws NullPointerException, caught below as a null
            // result.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("acadId", String.valueOf(acadId));
                jsonObject.put("goalId", goalId);
                // The value is sent either as the goal's current value or as its progress
                if (useCurrentValue)
                    jsonObject.put("current_value", progressValue);
                else jsonObject.put("progress", progressValue);

                jsonObject.put("viewType", viewType);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }

            String jsonString = jsonObject.toString();
            String responseStr = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),
                    actionUrl, 0, null, jsonString, true);

            // The reply is handed whole to GoalProgress.parse rather than unpacked here, and only
            // NullPointerException is caught around this step.
            if (responseStr != null && !responseStr.equalsIgnoreCase(""))
                return GoalProgress.parse(responseStr);

        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(GoalProgress result) {
        super.onPostExecute(result);
        resultCallback.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        resultCallback.postValue(null);
    }
}
