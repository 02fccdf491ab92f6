/*
 * Marks one goal task as completed on the server from a background thread and publishes the
 * updated task to the caller's LiveData. The request body is a JSON object holding the academy,
 * goal, tab, member and task ids. The reply's data.task object is parsed into a GoalItem.
 * Observers get null on an empty reply, a missing data or task object, a NullPointerException or
 * cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

class CompleteTaskTask extends AsyncTask<String, Void, GoalItem> {
    String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=completeTask&page=goalTask";
    private long goalId;
    private MutableLiveData<GoalItem> liveData;
    private String taskId;


    CompleteTaskTask(long goalId, String taskId, MutableLiveData<GoalItem> liveData) {
        this.goalId = goalId;
        this.liveData = liveData;
        this.taskId = taskId;
    }

    @Override
    protected GoalItem doInBackground(String... strings) {
        GoalItem result;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            long userId = Application_Schoox.getInstance().getMemberId();
            JSONObject jsonObject = new JSONObject();
            // Builds a body such as {"acadId":"7","goalId":42,"tab":"tasks","userId":9,"id":"t1"}:
            // the academy id goes in as a string while the goal and user ids stay numbers.
            try {
                jsonObject.put("acadId", String.valueOf(acadId));
                jsonObject.put("goalId", goalId);
                jsonObject.put("tab", "tasks");
                jsonObject.put("userId", userId);
                jsonObject.put("id", taskId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url,0,null,jsonObject.toString(),true);

            // getJSONObject throws JSONException when data or task is absent, so the outer catch
            // turns a reply without them into null rather than a partial item.
            if (response != null && !response.equalsIgnoreCase(""))
                result = GoalItem.parse(new JSONObject(response).getJSONObject("data").getJSONObject("task"));
            else result = null;
            return result;
        } catch (NullPointerException | JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GoalItem result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
