/*
 * Sends one leaderboard request built from its constructor arguments on a background thread,
 * parses the reply with LeaderboardData.fromJson, and delivers the result or an error to the
 * callback on the main thread.
 */
package core.schoox.leaderboard;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LeaderboardTask extends AsyncTask<Void, Void, LeaderboardData> {

    private final long userId;
    private final String type;
    private final String view;
    private final String period;
    private final long categoryId;
    private final String filter;
    private final long aboveId;
    private final long unitId;
    private final long academyId;

    private final AsyncTaskCallback<LeaderboardData, Object> callback;

    /**
     * Always overwritten by the constructor; any value below 0 leaves the leaderboard keys out of
     * the request.
     */
    private long leaderboardId = -1;

    public LeaderboardTask(long leaderboardId, long academyId, long userId, String type, String view, String period, long categoryId, String filter, long aboveId, long unitId, AsyncTaskCallback<LeaderboardData, Object> callback) {
        this.academyId = academyId;
        this.userId = userId;
        this.type = type;
        this.view = view;
        this.period = period;
        this.categoryId = categoryId;
        this.filter = filter;
        this.aboveId = aboveId;
        this.unitId = unitId;
        this.callback = callback;
        this.leaderboardId = leaderboardId;
    }

    @Override
    protected LeaderboardData doInBackground(Void... params) {
        String url = SchooxUtils.mobileApiUrl + "gamification/actions/index.php";

        HashMap<String, String> args = new HashMap<>();

        // academyId and unitId are sent only when positive, and categoryId is clamped at 0, so
        // categoryId -1 goes out as "0".
        if (academyId > 0) {
            args.put("academyId", String.valueOf(academyId));
        }
        args.put("userId", String.valueOf(userId));
        args.put("type", type);
        args.put("view", view);
        args.put("period", period);
        args.put("categoryId", String.valueOf(categoryId > 0 ? categoryId : 0));
        args.put("filter", filter);
        args.put("aboveId", String.valueOf(aboveId));
        if (unitId > 0) {
            args.put("unitId", String.valueOf(unitId));
        }
        args.put("action", "leaderboard");

        if (leaderboardId > -1) {
            args.put("leaderboardId", String.valueOf(leaderboardId));
            // params[academyId] is sent with these keys even when academyId is 0 and was left out
            // above.
            args.put("params[academyId]", String.valueOf(this.academyId));
            args.put("params[leaderboard]", String.valueOf(leaderboardId));
        }
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, args, null, true);
        // Any parse failure or missing required key ends in null, which onPostExecute reports
        // through onError.
        try {

            JSONObject parentObject = new JSONObject(response);
            return LeaderboardData.fromJson(parentObject);


        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(LeaderboardData data) {
        if (data == null) {
            callback.onError(this, null);
        } else {
            callback.onResult(this, data);
        }
    }

    /**
     * Reports cancellation through onStarted, which the view models use to drop the task and
     * update their loading state.
     */
    @Override
    protected void onCancelled() {
        callback.onStarted(this);
        super.onCancelled();
    }
}
