/*
 * Fetches the initial setup for a goals view type in the background and passes the raw reply to
 * onInitLoaded, where the fragment parses it into filters. The reply becomes null when it is
 * empty, the body cannot be built, or a NullPointerException occurs.
 */
package core.schoox.goalListing;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

	class InitViewTask extends AsyncTask<String, Void, String> {
		private String viewType;
		private GoalListingCallback callback;
		private String userId;



		InitViewTask(String viewType,GoalListingCallback callback) {
			this.viewType =viewType;
			this.callback = callback;

		}
		/**
		 * userId is sent as "user_id" only for "teams-goals-member"; the two-argument constructor
		 * leaves it null.
		 */
		InitViewTask(String viewType,GoalListingCallback callback, String userId) {
			this.viewType =viewType;
			this.callback = callback;
			this.userId = userId;

		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = SchooxUtils.mobileApiUrl + "mobile/goals.php?action=initView";

				int acadId = Application_Schoox.getInstance().getAcademy().getId();
				JSONObject data = new JSONObject();
				try {
					data.put("acadId", String.valueOf(acadId));
					data.put("viewType", viewType);
					if ("teams-goals-member".equalsIgnoreCase(viewType)) {
						data.put("user_id", userId);
					}
				} catch (JSONException e) {
					SchooxUtils.logError(e);
					return null;
				}
				String reply = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, data.toString(), true);
				// An empty reply counts as a failure, so onInitLoaded takes its null path.
				if (reply != null && !reply.equalsIgnoreCase("")) {
					return reply;
				} else {
					return null;
				}
			} catch (NullPointerException e) {
				SchooxUtils.logError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String s) {
			// Called on the main thread after the request. A null callback discards the reply.
			if(callback!=null)
				callback.onInitLoaded(s);
		}
	}
