/*
 * Posts one chat message for a goal to the goals actions endpoint on a background thread and hands
 * the parsed message back through a LiveData. doInBackground builds a JSON body from the stored
 * goal, text and recipient plus the current academy id, sends it, and reads data.message from the
 * reply. onPostExecute posts whatever it returns, null on any failure, and onCancelled posts null
 * instead.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PostChatMessageTask extends AsyncTask<String, Void, ChatMessage> {

    private long goalId;
    private String text;
    private long recipientId;
    /**
     * Receives the outcome; a null value means the message was not posted or the reply could not
     * be read.
     */
    private androidx.lifecycle.MutableLiveData<ChatMessage> resultCallback;
    String actionUrl = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=postChatMessage&page=chat";

    PostChatMessageTask(long goalId, String text, long recipientId, androidx.lifecycle.MutableLiveData<ChatMessage> resultCallback) {
        this.goalId = goalId;
        this.text = text;
        this.recipientId = recipientId;
        this.resultCallback = resultCallback;
    }

    @Override
    protected ChatMessage doInBackground(String... params) {
        try {

            // If no academy is set, this throws NullPointerException, which the outer catch turns
            // into a null result.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("acadId", String.valueOf(acadId));
                jsonObject.put("goalId", goalId);
                jsonObject.put("text", text);
                jsonObject.put("to", recipientId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }

            String jsonString = jsonObject.toString();
            String responseStr = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),
                    actionUrl, 0, null, jsonString, true);

            // A null or empty reply gives null without parsing; a reply lacking data or message
            // makes getJSONObject throw JSONException, which also ends in null.
            if (responseStr != null && !responseStr.equalsIgnoreCase("")) {
                JSONObject responseObject = new JSONObject(responseStr);
                JSONObject dataObject = responseObject.getJSONObject("data");
                JSONObject messageObject = dataObject.getJSONObject("message");
                return ChatMessage.fromJson(messageObject);
            }

        } catch (NullPointerException | JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(ChatMessage result) {
        super.onPostExecute(result);
        resultCallback.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        resultCallback.postValue(null);
    }
}
