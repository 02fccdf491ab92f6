/*
 * Fetches one exam attempt in the background by posting the exam, user and attempt ids as JSON.
 * The raw response string is handed to a TaskObserver on the main thread. A null response is
 * reported as a failure. A cancelled task reports onTaskCancelled instead, since AsyncTask skips
 * onPostExecute after cancellation.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAttemptLoader extends AsyncTask<String, String, String> {

    private TaskObserver<String, String> callback;

    private int examId;
    private long userId;
    private long attemptId;

    ExamAttemptLoader(
            TaskObserver callback,
            int examId,
            long userId,
            long attemptId) {

        this.callback = callback;
        this.examId = examId;
        this.userId = userId;
        this.attemptId = attemptId;
    }

    /**
     * If put throws a JSONException, it is logged and the object is returned with whatever keys
     * were added before the error.
     */
    private JSONObject buildRequestBody() {

        JSONObject data = new JSONObject();

        try {

            data.put("exam_id", examId);
            data.put("user_id", userId);
            data.put("attemptId", attemptId);

        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return data;
    }


    @Override
    protected String doInBackground(String... params) {

        // The action name in the query string selects the operation, and the ids travel in the
        // JSON body.
        String url = SchooxUtils.mobileApiUrl + "mobile/exams2.php?action=dashboard_get_exam_attempt";

        String result = ApiClient.INSTANCE.postRequest(
                Application_Schoox.getInstance(),
                url,
                0,
                null,
                buildRequestBody().toString(),
                true
        );

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // An exception from a callback is logged rather than reported as a second outcome, so the
        // observer hears exactly one outcome.
        try {

            if (result != null) {
                callback.onTaskSucceeded(this, result);
            }
            else {
                callback.onTaskFailed(this, null);
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    @Override
    protected void onCancelled() {
        // On cancellation the observer hears only this call and gets no success or failure call.
        callback.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
