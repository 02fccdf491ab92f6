/*
 * Fetches the full goal card for one goal in a background task and publishes the parsed Goal to
 * the caller's LiveData. The JSON body holds the academy id as a string and the goal and member
 * ids as numbers, under acadId, goalId and user_id. Null is posted for an empty reply, a caught
 * exception or cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.goalListing.Goal;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

class GoalCardTask extends AsyncTask<String, Void, Goal> {
    private String url = SchooxUtils.mobileApiUrl + "mobile/goals.php?action=getGoalCard";
    private long goalId;
    private MutableLiveData<Goal> liveData;


    GoalCardTask(long goalId, MutableLiveData<Goal> liveData) {
        this.goalId = goalId;
        this.liveData = liveData;
    }

    @Override
    protected Goal doInBackground(String... strings) {
        Goal result;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            // Read on the background thread when the task runs, not when it is constructed.
            long userId = Application_Schoox.getInstance().getMemberId();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("acadId", String.valueOf(acadId));
                jsonObject.put("goalId", goalId);
                jsonObject.put("user_id", userId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url,0,null,jsonObject.toString(),true);

            // The whole reply text goes to Goal.parse; only NullPointerException is caught around
            // it, so other exceptions thrown while parsing are not handled here.
            if (response != null && !response.equalsIgnoreCase(""))
                result= Goal.parse(response);
            else result = null;
            return result;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
           return null;
        }
    }

    @Override
    protected void onPostExecute(Goal result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
