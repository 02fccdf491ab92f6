/*
 * Sends an approveItem action that sets one library element's status to 1 or 0 for an academy. It
 * parses the server's JSON reply on the background thread and reports the outcome on the UI
 * thread. A success goes to onIdRemoved and any failure to onIdAdded, each with the element id.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ApproveItemTask extends AsyncTask<String, Void, Boolean> {
    private final long academyId;
    private final long elementId;
    private final boolean approved;
    private final OnFavoriteChangeListener callback;

    public ApproveItemTask(long academyId, long elementId, boolean approved,
                                OnFavoriteChangeListener cb) {
        this.academyId = academyId;
        this.elementId = elementId;
        this.approved = approved;
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php";
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("acadId", String.valueOf(academyId));
        postParams.put("element_id", String.valueOf(elementId));
        postParams.put("action", "approveItem");
        // The boolean flag is sent as "1" when approved and "0" otherwise.
        postParams.put("status", String.valueOf(approved ? 1 : 0));

        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postParams, null, true);

        if (response != null) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // Success means a status field equal to 0. A reply with no status defaults to 1
                // and counts as failure, as do a null response and text that is not valid JSON.
                return responseJson.optInt("status", 1) == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean wasApproved) {
        // The callback is used without a null check, so a listener must always be supplied; the
        // approved flag itself is not passed on.
        if (wasApproved) {
            callback.onIdRemoved(elementId);
        } else {
            callback.onIdAdded(elementId);
        }
    }
}
