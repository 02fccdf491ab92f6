/*
 * Sends a request that creates an exam attempt for a user, built from the values given to the
 * constructor, and hands the raw reply to a TaskResultHandler. The POST runs in doInBackground,
 * and onPostExecute on the UI thread reports success for any non-null reply and failure otherwise.
 * Cancellation is reported through onTaskCancelled.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAttemptTask extends AsyncTask<String, String, String> {
    private final TaskResultHandler<String, Object> callback;
    private int academyId;
    private int examId;
    private String comment;
    private boolean myDashboard;
    private int newPoints;
    private long userId;
    private String date;

    public CreateAttemptTask(TaskResultHandler callback, int academyId, int examId, String comment, boolean myDashboard, int newPoints, long userId, String date) {
        this.callback = callback;
        this.academyId = academyId;
        this.examId = examId;
        this.comment = comment;
        this.myDashboard = myDashboard;
        this.newPoints = newPoints;
        this.userId = userId;
        this.date = date;
    }

    /**
     * A JSONException while filling the object is only logged, and whatever fields were already
     * set are still sent.
     */
    private JSONObject buildRequestJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("academyId", academyId);
            ret.put("examId", examId);
            ret.put("comment", comment);
            // holisticDashboard is always sent as false; no caller value can change it.
            ret.put("holisticDashboard", false);
            ret.put("myDashboard", myDashboard);
            ret.put("newPoints", newPoints);
            ret.put("userId", userId);
            ret.put("date", date);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return ret;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = SchooxUtils.mobileApiUrl + "exams/panel/actions/actions.php?action=newExamAttemptByAdmin&page=dashboard";
        ApiClient client = ApiClient.INSTANCE;
        return client.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestJson().toString(), true);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Only nullness is checked here, so a non-null error body still counts as success and
            // the callback must parse it.
            if (s != null) {
                callback.onTaskSucceeded(this, s);
            } else {
                callback.onTaskFailed(this, null);
            }
        } catch (Exception e) {
            callback.onTaskFailed(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
