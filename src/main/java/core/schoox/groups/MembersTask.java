/*
 * Loads one page of a group's members, or only its admins when admins is true, and feeds the
 * result to the MembersListener. The URL carries the group id, the page offset and admins as 1 or
 * 0. onPostExecute first reports whether more pages exist, then either replaces or extends the
 * list depending on the offset.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class MembersTask extends AsyncTask<String, String, String> {

    private Activity activity;
    private MembersListener callback;
    private int groupId;
    /**
     * An offset of 0 marks the first page and makes the result replace the list. Any other value
     * appends to it.
     */
    private int offset;
    private boolean admins;

    MembersTask(Activity activity, MembersListener callback, int groupId, int offset, boolean admins) {
        this.activity = activity;
        this.callback = callback;
        this.groupId = groupId;
        this.offset = offset;
        this.admins = admins;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl
                + "groups/actions/actions.php?action=getMembers"
                + "&group_id=" + groupId
                + "&offset=" + offset
                + "&admins=" + (admins ? "1" : "0")
                + "&isMobile=1";
        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Null and empty responses are both treated as network errors without any parsing.
        if ((response != null) && (!response.isEmpty())) {
            try {
                // onLoadingChanged always runs before the members callback, using
                // GroupJsonParser.hasMore on the same response. The response is parsed again below
                // to get the people array.
                callback.onLoadingChanged(GroupJsonParser.hasMore(new JSONObject(response)));
                if (offset == 0) {
                    callback.onMembersLoaded(GroupJsonParser.parseMembers(new JSONObject(response).optJSONArray("people")));
                } else {
                    callback.onMembersAppended(GroupJsonParser.parseMembers(new JSONObject(response).optJSONArray("people")));
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
            }
        } else {
            SchooxUtils.showNetworkError(activity);
        }
    }
}
