/*
 * Toggles a member's admin role in a group with a POST whose parameters all travel in the URL. It
 * then tells the MemberActionListener which outcome the server reported, or asks it to refresh
 * when the reply cannot be read.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SetAdminTask extends AsyncTask<String, Void, String> {
    private String url = SchooxUtils.mobileApiUrl + "groups/actions/actions.php?action=setAdmin&offset=6";
    private final HashMap<String, String> params;
    private final MemberActionListener callback;
    private final Member member;

    SetAdminTask(MemberActionListener activity, boolean isAdmin,
                 Member Member, int groupId) {
        this.callback = activity;
        this.member = Member;
        // The flag is inverted: a member who is admin now sends admin=0, and anyone else sends
        // admin=1.
        url += "&admin=" + (isAdmin ? "0" : "1");
        url += "&group_id=" + groupId;
        url += "&user_id=" + Member.getId();
        params = new HashMap<>();
    }

    @Override
    protected String doInBackground(String... voids) {
        Application_Schoox schooxApp = Application_Schoox.getInstance();
        String serverResponse = ApiClient.INSTANCE.postRequest(
                schooxApp,
                url, 1, params, null, true);
        SchooxUtils.logDebug(serverResponse);
        return serverResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject root = new JSONObject(result);
            // A true "return" is reported as onMemberRemoved and a false one as onMemberPromoted.
            // A missing key or a non-JSON reply throws and leads to onRefresh.
            boolean isPresent = root.getBoolean("return");
            if(isPresent)
                callback.onMemberRemoved(member);
            else
                callback.onMemberPromoted(member);
        } catch (Exception e) {
            callback.onRefresh();
        }
    }
}
