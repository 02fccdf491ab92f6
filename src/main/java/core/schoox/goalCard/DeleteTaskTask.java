/*
 * Deletes one goal task through a background JSON request and reports the outcome as a Boolean on
 * the caller's LiveData. The body carries the academy, goal, tab, member and task ids, and the
 * reply's data.status flag becomes the result. Observers can tell the server's true or false apart
 * from null, which stands for an empty reply, a JSON or NullPointerException failure, or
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

class DeleteTaskTask extends AsyncTask<String, Void, Boolean> {
    String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=deleteTask&page=goalTask";
    private long goalId;
    private MutableLiveData<Boolean> liveData;
    private String taskId;


    DeleteTaskTask(long goalId, String taskId, MutableLiveData<Boolean> liveData) {
        this.goalId = goalId;
        this.liveData = liveData;
        this.taskId = taskId;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Boxed so that null can mark a failed request separately from a false status.
        Boolean result;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            long userId = Application_Schoox.getInstance().getMemberId();
            JSONObject jsonObject = new JSONObject();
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

            // optBoolean returns false when data has no status field, but a missing data object
            // throws JSONException and gives null instead.
            if (response != null && !response.equalsIgnoreCase(""))
                result = new JSONObject(response).getJSONObject("data").optBoolean("status", false);
            else result = null;
            return result;
        } catch (NullPointerException | JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
