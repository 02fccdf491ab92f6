/*
 * Posts a new point total and comment for one exam attempt to the exam panel actions endpoint on a
 * background thread, then reports the raw response to a TaskCallback on the main thread. The JSON
 * body is rebuilt from the fields at request time. A non-null response goes to onTaskSucceeded; a
 * null response, or an exception thrown while delivering success, leads to onTaskFailed with a
 * null error.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAttemptPointsTask extends AsyncTask<String, String, String> {

    private final TaskCallback<String, Object> callback;
    private int academyId;
    private long attemptId;
    private String comment;
    private int examId;
    private boolean myDashboard;
    private int newPoints;
    private long userId;
    private String date;

    public EditAttemptPointsTask(TaskCallback callback, int academyId, long attemptId, String comment, int examId,
                                 boolean myDashboard, int newPoints, long userId, String date) {
        this.callback = callback;
        this.academyId = academyId;
        this.attemptId = attemptId;
        this.comment = comment;
        this.examId = examId;
        this.myDashboard = myDashboard;
        this.newPoints = newPoints;
        this.userId = userId;
        this.date = date;
    }

    private JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("academyId", academyId);
            payload.put("attemptId", attemptId);
            // A null comment removes the key rather than storing null, since JSONObject.put drops
            // a mapping whose value is null; the same holds for date below.
            payload.put("comment", comment);
            payload.put("examId", examId);
            payload.put("holisticDashboard", false);
            payload.put("myDashboard", myDashboard);
            payload.put("newPoints", newPoints);
            payload.put("userId", userId);
            payload.put("date", date);
        } catch (JSONException e) {
            // The payload is still returned and sent, holding only the keys added before the
            // failure.
            SchooxUtils.logError(e);
        }
        return payload;
    }

    @Override
    protected String doInBackground(String... strings) {
        String urlString = SchooxUtils.mobileApiUrl + "exams/panel/actions/actions.php?action=editExamAttemptPoints&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), urlString, 0, null, buildPayload().toString(), true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            if (result != null) {
                callback.onTaskSucceeded(this, result);
            } else {
                callback.onTaskFailed(this, null);
            }
        } catch (Exception ex) {
            callback.onTaskFailed(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancelled tasks skip onPostExecute, so this is the callback's only signal for them.
        callback.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
