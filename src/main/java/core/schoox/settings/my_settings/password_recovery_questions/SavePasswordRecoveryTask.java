/*
 * Sends the user's recovery answers, together with the academy id, user id and password, to the
 * server in the background and reports the outcome to a callback. doInBackground builds the body
 * with buildRequestJson on the worker thread and posts it. onPostExecute runs on the main thread
 * and turns a non-null response into onSuccess and a null one into onError. Cancellation is
 * forwarded to the callback as onCancelled.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavePasswordRecoveryTask extends AsyncTask<String, String, String> {

    private final SaveRecoveryCallback<String, Object> callback;
    private String acadId, userId, password;
    private ArrayList<RecoveryAnswer> questions;



    public SavePasswordRecoveryTask(SaveRecoveryCallback callback, String acadId, String userId, String password, ArrayList<RecoveryAnswer> questions) {
        this.callback = callback;
        this.acadId = acadId;
        this.userId = userId;
        this.password = password;
        this.questions = questions;
    }

    /**
     * Each answer becomes {question: id, answer: text}, in list order, and an empty list sends an
     * empty "questions" array. If a put throws, the error is logged and the partly filled object
     * is still returned and sent.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();

        try {
            JSONArray questionsArray = new JSONArray();

            for(int i = 0; i < questions.size(); i++) {
            RecoveryAnswer question = questions.get(i);
                JSONObject feedback = new JSONObject();
                feedback.put("question", question.getQuestionId());
                feedback.put("answer", question.getAnswer());
                questionsArray.put(feedback);
            }

            json.put("acadId", acadId);
            json.put("userId", userId);
            json.put("password", password);
            json.put("questions", questionsArray);

        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return json;
    }


    @Override
    protected String doInBackground(String... values) {
        String url = SchooxUtils.mobileApiUrl + "ajax/questions/actions.php?action=saveUserPasswordRecoveryAnswers";
        // The response string is passed through unchanged, and onPostExecute treats a null result
        // as failure.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestJson().toString(), true);
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        try {
            if (string != null) {
                callback.onSuccess(this, string);
            }
            else {
                callback.onError(this, null);

            }
        } catch(Exception e) {
            // An exception thrown inside onSuccess is caught here and reported through onError.
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
