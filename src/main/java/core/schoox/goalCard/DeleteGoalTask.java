/*
 * Deletes a goal on the server from a background task, sending the view type, goal id and current
 * academy id as form parameters. It posts the parsed GoalResponse to the caller's LiveData. Null
 * is posted when the reply is empty, when a NullPointerException is caught, or when the task is
 * cancelled.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class DeleteGoalTask  extends AsyncTask<String, String, GoalResponse> {
    private MutableLiveData<GoalResponse> liveData;
    private long goalId;
    /**
     * Passed through unchanged as the viewType parameter; the task does not check its value.
     */
    private String viewType;

    private HashMap<String, String> params = new HashMap<>();


    public DeleteGoalTask(MutableLiveData<GoalResponse> liveData, String viewType, long goalId) {
        this.liveData = liveData;
        this.goalId=goalId;
        this.viewType=viewType;
    }

    @Override
    protected GoalResponse doInBackground(String... strings) {
        GoalResponse response;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=deleteGoal&page=goal";
            params.put("viewType", viewType);
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));
            String temp = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url, 1, params, null, true);
            if (temp != null && !temp.equalsIgnoreCase(""))
                response = GoalResponse.parse(temp);
            else
                response = null;
            // Only NullPointerException is caught below; any other runtime exception from
            // GoalResponse.parse is not handled in this method.
            return response;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GoalResponse result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
