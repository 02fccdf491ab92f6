/*
 * Loads one page of a goal's chat in a background task and posts the parsed ChatResponse to the
 * caller's LiveData. The JSON body carries the academy id and offset as strings, the goal id as a
 * number and includeSystem as a boolean. Null is posted for an empty reply, a caught exception or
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

class GoalChatTask extends AsyncTask<String, Void, ChatResponse> {
    String url = SchooxUtils.mobileApiUrl + "mobile/goals.php?action=getGoalChat";
    private long goalId;
    private MutableLiveData<ChatResponse> liveData;
    private int offset;
    private boolean includeSystem;


    GoalChatTask(long goalId, int offset,boolean includeSystem, MutableLiveData<ChatResponse> liveData) {
        this.goalId = goalId;
        this.liveData = liveData;
        this.offset=offset;
        this.includeSystem=includeSystem;
    }

    @Override
    protected ChatResponse doInBackground(String... strings) {
        ChatResponse result;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("acadId", String.valueOf(acadId));
                jsonObject.put("goalId", goalId);
                // The offset is sent as text, so offset 40 becomes "40", while includeSystem stays
                // a JSON boolean.
                jsonObject.put("offset", String.valueOf(offset));
                jsonObject.put("includeSystem", includeSystem);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url,0,null,jsonObject.toString(),true);
            // Only NullPointerException is caught by the outer handler; a JSONException while
            // building the body is handled above, but other failures inside ChatResponse.fromJson
            // are not caught here.
            if (response != null && !response.equalsIgnoreCase(""))
                result = ChatResponse.fromJson(response);
            else result = null;
            return result;
        } catch (NullPointerException l) {
            SchooxUtils.logError(l);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChatResponse result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
