/*
 * Loads exam history in the background. It posts the academy, the exam and the dashboard scope as
 * JSON, parses the reply into an ExamState off the main thread, and reports the outcome to a
 * TaskListener. A null ExamState is reported as a failure. Any exception thrown while delivering
 * the result is also reported as a failure. Cancellation goes to onTaskCancelled, since AsyncTask
 * then skips onPostExecute.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamHistoryLoader extends AsyncTask<String, String, ExamState> {

    private TaskListener<ExamState, Object> callback;

    private int academyId;
    private int examId;
    private boolean myDashboard;
    private long userId;

    ExamHistoryLoader(
            TaskListener callback,
            int academyId,
            int examId,
            boolean myDashboard,
            long userId) {

        this.callback = callback;
        this.academyId = academyId;
        this.examId = examId;
        this.myDashboard = myDashboard;
        this.userId = userId;
    }

    private JSONObject buildRequestBody() {

        JSONObject data = new JSONObject();

        try {

            data.put("academyId", academyId);
            data.put("examId", examId);
            data.put("holisticDashboard", false);
            data.put("membersType", 3);
            data.put("myDashboard", myDashboard);
            // On one's own dashboard no userId is sent. Otherwise userId selects whose history is
            // loaded.
            if (!myDashboard) {
                data.put("userId", userId);
            }

        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return data;
    }


    @Override
    protected ExamState doInBackground(String... params) {

        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getExamHistory&page=dashboard";

        String result = ApiClient.INSTANCE.postRequest(
                Application_Schoox.getInstance(),
                url,
                0,
                null,
                buildRequestBody().toString(),
                true
        );

        // Parsing here keeps the JSON work off the main thread, so onPostExecute only receives the
        // finished ExamState or null.
        return ExamState.parse(result);
    }

    @Override
    protected void onPostExecute(ExamState result) {
        super.onPostExecute(result);

        try {

            if (result != null) {
                callback.onTaskSucceeded(this, result);
            }
            else {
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
