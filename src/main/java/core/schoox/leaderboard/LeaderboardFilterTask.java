/*
 * Fetches the leaderboard filter dropdowns for one academy on a background thread and hands the
 * parsed LeaderboardDropdowns, or an error, to the callback on the main thread.
 */
package core.schoox.leaderboard;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LeaderboardFilterTask extends AsyncTask<Void, Void, LeaderboardDropdowns> {
    private final long academyId;
    private final AsyncTaskCallback<LeaderboardDropdowns, Object> callback;

    public LeaderboardFilterTask(long academyId, AsyncTaskCallback<LeaderboardDropdowns, Object> callback) {
        this.academyId = academyId;
        this.callback = callback;
    }

    @Override
    protected LeaderboardDropdowns doInBackground(Void... params) {
        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=leaderboard";

        // Asks for dropdowns only, with returnDropDowns and noMembers at 1 and every sDropDowns
        // selection at 0; only academyId varies between requests.
        HashMap<String, String> args = new HashMap<>();
        args.put("academyId", String.valueOf(academyId));
        args.put("num", "");
        args.put("membersType", "undefined");
        args.put("sDropDowns[sType]", "0");
        args.put("sDropDowns[sAboveUnit]", "0");
        args.put("sDropDowns[sUnit]", "0");
        args.put("sDropDowns[sJob]", "0");
        args.put("order", "undefined");
        args.put("returnDropDowns", "1");
        args.put("which", "");
        args.put("firstTime", "1");
        args.put("import_log_id", "0");
        args.put("fetchSkills", "");
        args.put("noMembers", "1");

        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, args, null, true);
        // Any failure while parsing, including a missing dropdowns object, is caught and becomes
        // null, which onPostExecute reports through onError.
        try {
            JSONObject parentObject = new JSONObject(response);
            return LeaderboardDropdowns.fromJson(parentObject);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(LeaderboardDropdowns data) {
        if (data == null) {
            callback.onError(this, null);
        } else {
            callback.onResult(this, data);
        }
    }

    /**
     * Cancellation is reported through onStarted; the view models in this package use that hook to
     * drop the task from their running list and update loading.
     */
    @Override
    protected void onCancelled() {
        callback.onStarted(this);
        super.onCancelled();
    }
}
