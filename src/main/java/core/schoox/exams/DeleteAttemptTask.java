/*
 * Deletes one exam attempt by posting a JSON body built from the constructor values to the exam
 * panel actions endpoint on a background thread, then reports the raw response to a
 * TimedTaskCallback on the main thread. A non-null response counts as success and is passed along
 * with the attempt id; a null response, or an exception thrown by the success callback, is
 * reported as failure with a null error.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

  public class DeleteAttemptTask extends AsyncTask<String, String, String> {

    private final TimedTaskCallback<String, Object> callback;
    private int academyId;
    private long attemptId;
    private int examId;
    private boolean myDashboard;
    private long userId;

    public DeleteAttemptTask(TimedTaskCallback callback, int academyId, long attemptId, int examId,
                       boolean myDashboard, long userId) {
        this.callback = callback;
        this.academyId = academyId;
        this.attemptId = attemptId;
        this.examId = examId;
        this.myDashboard = myDashboard;
        this.userId = userId;
    }

    private JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("academyId", this.academyId);
            payload.put("attemptId", this.attemptId);
            payload.put("examId", this.examId);
            // Always sent as false; only myDashboard comes from the caller.
            payload.put("holisticDashboard", false);
            payload.put("myDashboard", this.myDashboard);
            payload.put("userId", this.userId);
        } catch (JSONException e) {
            // The payload is still returned and sent, holding only the keys added before the
            // failure.
            SchooxUtils.logError(e);
        }
        return payload;
    }

    @Override
    protected String doInBackground(String... strings) {
        String urlString = SchooxUtils.mobileApiUrl + "exams/panel/actions/actions.php?action=deleteExamAttempt&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), urlString, 0, null, buildPayload().toString(), true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            if (result != null) {
                // The attempt id fills the callback's long parameter, telling the caller which
                // attempt this response belongs to.
                callback.onTaskSucceeded(this, result, attemptId);
            } else {
                callback.onTaskFailed(this, null);
            }
        } catch (Exception ex) {
            callback.onTaskFailed(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task runs this instead of onPostExecute, so this is the only callback the
        // caller gets in that case.
        callback.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
