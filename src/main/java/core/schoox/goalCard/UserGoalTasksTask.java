/*
 * Fetches one page of tasks for a goal in a background task and posts the parsed GoalTaskPage to
 * the caller's LiveData. The form parameters always hold the academy id, goal id and offset, and
 * optional filter values are merged in after them. Null is posted for an empty reply, a caught
 * NullPointerException or cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

class UserGoalTasksTask extends AsyncTask<String, Void, GoalTaskPage> {
    String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=getUserGoalTasks&page=goalTask";
    private long goalId;
    private MutableLiveData<GoalTaskPage> liveData;
    private int offset;
    private HashMap<String, String> extraParams;

    UserGoalTasksTask(long goalId, int offset, MutableLiveData<GoalTaskPage> liveData, HashMap<String, String> params) {
        this.goalId = goalId;
        this.offset = offset;
        this.liveData = liveData;
        this.extraParams=params;
    }

    @Override
    protected GoalTaskPage doInBackground(String... strings) {
        GoalTaskPage result;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            // A new map is built on each run, so the caller's extraParams map is only read and
            // never changed.
            HashMap<String, String> params = new HashMap<>();
            params.put("acadId", String.valueOf(acadId));
            params.put("goalId", String.valueOf(goalId));
            params.put("offset", String.valueOf(offset));
            // filter parameters only apply when filtering the task tab
            if (extraParams!=null) {
                params.put("tab", "tasks");
                // putAll runs last, so a filter map holding acadId, goalId, offset or tab replaces
                // the value set above. An empty but non-null map still adds tab=tasks.
                params.putAll(extraParams);
            }
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url,1,params,null,true);
            if (response != null && !response.equalsIgnoreCase(""))
                result = GoalTaskPage.parse(response);
            else result = null;
            return result;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GoalTaskPage result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
