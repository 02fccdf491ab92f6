/*
 * Saves a single task of a goal and returns the task as the server sends it back, parsed into a
 * GoalItem. doInBackground assembles the body from the constructor arguments together with the
 * current academy and member ids and a fixed tab value of tasks. It posts that body, then reads
 * data.task from the reply. The parsed item, or null on any error or empty reply, reaches the
 * observer through postValue, and cancellation posts null.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SaveGoalTaskTask extends AsyncTask<String, Void, GoalItem> {

    private androidx.lifecycle.MutableLiveData<GoalItem> resultCallback;
    private long goalId;
    private String title;
    private String description;
    private String dueDate;
    /**
     * Sent as the id key only when non-empty, so a null or empty taskId leaves the request without
     * an id.
     */
    private String taskId;
    private String completed;
    String actionUrl = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=saveTask&page=goalTask";

    SaveGoalTaskTask(long goalId, String title, String description, String dueDate, String taskId, String completed,
                     androidx.lifecycle.MutableLiveData<GoalItem> resultCallback) {
        this.goalId = goalId;
        this.title = title;
        this.description = description;
        this.dueDate = dueDate;
        this.completed = completed;
        this.taskId = taskId;
        this.resultCallback = resultCallback;
    }

    @Override
    protected GoalItem doInBackground(String... params) {
        try {

            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            // Both ids come from the application singleton; a missing academy throws
            // NullPointerException, which becomes a null result.
            long userId = Application_Schoox.getInstance().getMemberId();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("acadId", String.valueOf(acadId));
                jsonObject.put("goalId", goalId);
                jsonObject.put("tab", "tasks");
                jsonObject.put("userId", userId);
                jsonObject.put("title", title);
                jsonObject.put("description", description);
                jsonObject.put("dueDate", dueDate);
                // Each optional key is checked with StringUtils.isNullOrEmpty on its own, so for
                // example completed "" with taskId "12" sends id "12" and no completed key.
                if (!StringUtils.isNullOrEmpty(completed))
                    jsonObject.put("completed", completed);
                if (!StringUtils.isNullOrEmpty(taskId))
                    jsonObject.put("id", taskId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }

            String jsonString = jsonObject.toString();
            String responseStr = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),
                    actionUrl, 0, null, jsonString, true);

            // The reply must hold a data object with a task object inside; if either is missing,
            // getJSONObject throws JSONException and the task yields null.
            if (responseStr != null && !responseStr.equalsIgnoreCase("")) {
                JSONObject responseObject = new JSONObject(responseStr);
                JSONObject dataObject = responseObject.getJSONObject("data");
                JSONObject taskObject = dataObject.getJSONObject("task");
                return GoalItem.parse(taskObject);
            }

        } catch (NullPointerException | JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(GoalItem result) {
        super.onPostExecute(result);
        resultCallback.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        resultCallback.postValue(null);
    }

}
