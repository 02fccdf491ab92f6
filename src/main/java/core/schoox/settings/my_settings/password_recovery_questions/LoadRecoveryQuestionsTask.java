/*
 * Fetches the recovery question pool and the user's current selection in the background, then
 * reports to a LoadRecoveryCallback on the main thread. The request body is a JSON object built
 * from the ids, and the response goes through PasswordRecoveryQuestions.parse; a null parse result
 * is reported as an error.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadRecoveryQuestionsTask extends AsyncTask<String, String, PasswordRecoveryQuestions> {
    private final LoadRecoveryCallback<PasswordRecoveryQuestions, Object> callback;
    private String acadId;
    private String userId;

    /**
     * Ids go into the body as strings and "answering" as the boolean true; a put failure is only
     * logged and the partial object is still sent.
     */
    private JSONObject buildRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acadId", acadId);
            jsonObject.put("answering", true);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return jsonObject;
    }

    public LoadRecoveryQuestionsTask(LoadRecoveryCallback callback, String acadId, String userId) {
        this.callback = callback;
        this.acadId = acadId;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PasswordRecoveryQuestions doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "ajax/questions/actions.php?action=getPasswordRecoveryQuestions";
        // The action travels in the query string, so no form parameters are passed and the JSON
        // text is the body.
        String data = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestJson().toString(), true);
        return PasswordRecoveryQuestions.parse(data);
    }

    @Override
    protected void onPostExecute(PasswordRecoveryQuestions data) {
        super.onPostExecute(data);
        // An exception thrown inside onSuccess is caught here and turned into onError with a null
        // error.
        try {
            if (data != null) {
                callback.onSuccess(this, data);
            } else {
                callback.onError(this, null);
            }
        } catch (Exception e) {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }
}
