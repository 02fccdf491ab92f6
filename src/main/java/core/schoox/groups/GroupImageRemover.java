/*
 * Asks the server to remove a group's cover or logo, then tells the calling activity on success or
 * shows a network error otherwise. The isCover flag given to the constructor picks the action in
 * the query string and is passed back in onDeleteResult.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class GroupImageRemover extends AsyncTask<String, Void, String>{
    private final SchooxActivity activity;
    private final String url;
    private final boolean isCover;

    GroupImageRemover(GroupActionCallback activity, int groupId, boolean isCover) {
        // The caller must be both a GroupActionCallback and a SchooxActivity; otherwise this cast
        // throws.
        this.activity = (SchooxActivity) activity;
        this.isCover = isCover;
        url = SchooxUtils.mobileApiUrl + "groups/image.php?group_id=" + groupId + (isCover ? "&action=removeCover" : "&action=removeLogo");
    }

    @Override
    protected String doInBackground(String... strings) {
        String json = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url,true );
        SchooxUtils.logDebug(json);
        return json;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // An unparsable response throws into the catch and shows the same network error as a
            // non-success result.
            JSONObject json = new JSONObject(s);
            // Only a "result" field equal to "success" counts; a missing field gives "" from
            // optString and is treated as failure.
            if (json.optString("result").equals("success")) {
                ((GroupActionCallback)activity).onDeleteResult(isCover);
            } else
                SchooxUtils.showNetworkError(activity);
        } catch (Exception e) {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
