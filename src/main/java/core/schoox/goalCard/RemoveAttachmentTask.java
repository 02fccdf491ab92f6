/*
 * Removes one attachment (a file, link or course) from a goal on a background thread. The type
 * string picks the server action and tab, and the remaining form parameters identify the goal,
 * academy and attachment. The raw reply text is posted unparsed to the caller's LiveData. Null is
 * posted for an empty reply, a caught NullPointerException or cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class RemoveAttachmentTask  extends AsyncTask<String, String, String> {
    private MutableLiveData<String> liveData;
    private long goalId;
    private String type;
    private String attachedId;
    private HashMap<String, String> params = new HashMap<>();


    public RemoveAttachmentTask(MutableLiveData<String> liveData,String type,long goalId,String attachedId) {
        this.liveData = liveData;
        this.goalId=goalId;
        this.type=type;
        this.attachedId=attachedId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            // The URL stops at the query separator; the action travels in the form parameters set
            // by the switch below.
            String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?";
            // For example, edit_links adds action=removeAttachedLink and tab=links. An unmatched
            // type adds neither key and the request is still sent. A null type makes the switch
            // throw NullPointerException, which ends in a null result.
            switch (type) {
                case "edit_files":
                    params.put("action","removeAttachedFile");
                    params.put("tab","files");
                    break;
                case "edit_links":
                    params.put("action","removeAttachedLink");
                    params.put("tab","links");
                    break;
                case "edit_courses":
                    params.put("action","removeAttachedCourse");
                    params.put("tab","courses");
                    break;
            }
            params.put("page", "dashboard");
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));
            params.put("attachedId", attachedId);
            response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url, 1, params, null, true);
            if (response != null && !response.equalsIgnoreCase(""))
                return response;
            else
                return null;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
