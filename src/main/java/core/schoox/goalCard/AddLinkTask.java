/*
 * Sends a link to be attached to a goal as a background request and hands the parsed LinkResponse
 * to the LiveData given at construction. doInBackground builds the form parameters and posts them.
 * onPostExecute or onCancelled then posts the result, or null, on the main thread. Observers
 * therefore see null for an empty reply, a caught NullPointerException or a cancelled run, and
 * cannot tell these cases apart.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class AddLinkTask  extends AsyncTask<String, String, LinkResponse> {
    private MutableLiveData<LinkResponse> liveData;
    private long goalId;
    private String link;
    /**
     * Filled in doInBackground; an AsyncTask instance can be executed only once, so each instance
     * fills this map once.
     */
    private HashMap<String, String> params = new HashMap<>();


    public AddLinkTask(MutableLiveData<LinkResponse> liveData,String link,long goalId) {
        this.liveData = liveData;
        this.goalId=goalId;
        this.link=link;
    }

    @Override
    protected LinkResponse doInBackground(String... strings) {
        LinkResponse response ;
        try {
            // A null academy throws NullPointerException here, which the catch below turns into a
            // null result.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=addAttachedLink";
            params.put("page", "dashboard");
            params.put("tab", "links");
            params.put("link", link);
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));
            String temp = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url, 1, params, null, true);
            if (temp != null && !temp.equalsIgnoreCase(""))
                response = LinkResponse.fromJson(temp);
            else
                response = null;
            return response;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LinkResponse result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
