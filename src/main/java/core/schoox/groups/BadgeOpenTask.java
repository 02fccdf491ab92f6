/*
 * Fetches one badge's details in the background and gives the parsed Badge2 to the calling screen.
 * The constructor appends the badge, user and academy ids to the URL. doInBackground sends the
 * request with an empty parameter map. onPostExecute parses the reply on the UI thread and shows a
 * network error if parsing or delivery fails.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BadgeOpenTask extends AsyncTask<String, Void, String> {
	private String url = SchooxUtils.mobileApiUrl + "badges/ajax/badge.php?action=openBadge";
	private final SchooxActivity activity;
	private final HashMap<String, String> params;

	BadgeOpenTask(GroupDetailsListener listener, int badgeId, long userId, long userAcadId) {
		// The listener must also be a SchooxActivity, or this cast throws ClassCastException.
		this.activity = (SchooxActivity) listener;
		url += "&badge_id=" + badgeId;
		url += "&user_id=" + userId;
		url += "&acadId=" + userAcadId;
		this.params = new HashMap<>();
	}

	@Override
	protected String doInBackground(String... params) {
		String success=ApiClient.INSTANCE.executeRequest( Application_Schoox.getInstance(),url, 1, this.params, (HashMap<String, String[]>) null, true);
		SchooxUtils.logDebug(success);
		return success;
	}

	@Override
	protected void onPostExecute(String success) {

		try {
			// A null reply makes the JSONObject constructor throw, and the catch below turns that
			// into a network error.
			JSONObject response = new JSONObject(success);
			((GroupDetailsListener) activity).onGroupInfoLoaded(Badge2.fromJson(response));
		} catch (Exception e) {
			SchooxUtils.showNetworkError(activity);
		}
	}
}
