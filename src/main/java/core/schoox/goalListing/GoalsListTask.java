/*
 * Posts one page request for the goals dashboard and hands the raw reply to the callback, with the
 * offset the task was created for. The reply is replaced by null on an empty answer or a handled
 * failure. The constructors read the search key, category, four organization ids and attribute map
 * from a SearchFilter. doInBackground builds a JSON body from those values. When the attribute map
 * is non-empty, its entries are added except for the keys already sent; when the map is empty or
 * null, fixed defaults are sent instead.
 */
package core.schoox.goalListing;

import android.os.AsyncTask;

import core.schoox.filters.SearchFilter;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GoalsListTask extends AsyncTask<String, Void, String> {
	private int offset;
	private String category;
	private String sType;
	private String sAboveUnit;
	private String sUnit;
	private String sJob;
	private String key;
	private String viewType;
	private GoalListingCallback callback;
	private HashMap<String, String> filters;
	private  long userId;

	/**
	 * Requires a non-null SearchFilter. userId stays 0, and it is sent only for the member view
	 * type.
	 */
	GoalsListTask(String viewType,int offset, SearchFilter filters, GoalListingCallback callback) {
		this.viewType =viewType;
		this.offset= offset;
		this.key= "";
		this.category ="";
		this.sType="";
		this.sAboveUnit="";
		this. sUnit="";
		this.sJob="";
		this.key=filters.getKey();
		this.category=filters.getCategory();
		this.sType=filters.getSType();
		this.sAboveUnit=filters.getSAboveUnit() ;
		this.sUnit=filters.getSUnit();
		this.sJob=filters.getSJob();
		this.callback = callback;
		this.filters =filters.getAttributes();
		userId=0;

	}
	/**
	 * userId is sent as "user_id" only when viewType is "teams-goals-member".
	 */
	GoalsListTask(String viewType,int offset, SearchFilter filters, GoalListingCallback callback, long userId) {
		this.viewType =viewType;
		this.offset= offset;
		this.key= "";
		this.category ="";
		this.sType="";
		this.sAboveUnit="";
		this. sUnit="";
		this.sJob="";
		this.key=filters.getKey();
		this.category=filters.getCategory();
		this.sType=filters.getSType();
		this.sAboveUnit=filters.getSAboveUnit() ;
		this.sUnit=filters.getSUnit();
		this.sJob=filters.getSJob();
		this.callback = callback;
		this.userId = userId;
		this.filters =filters.getAttributes();

	}
	@Override
	protected String doInBackground(String... params) {
		try {

			HashMap<String, String> extraParams = new HashMap<String, String>();
			String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?action=getGoalItems&page=dashboard";
			int acadId = Application_Schoox.getInstance().getAcademy().getId();

			JSONObject data = new JSONObject();
			try {
				data.put("acadId", String.valueOf(acadId));
				data.put("viewType", viewType);
				data.put("offset", String.valueOf(offset));
				data.put("key", key);
				data.put("category", category);
				data.put("sType", sType);
				data.put("sAboveUnit", sAboveUnit);
				data.put("sUnit", sUnit);
				data.put("sJob", sJob);
				if ("teams-goals-member".equalsIgnoreCase(viewType)) {
					data.put("user_id", userId);
				}
				// Attribute keys that match fields already written are removed first, so the
				// attribute map never overwrites them. Example: {sort=name, sType=3} adds only
				// sort.
				if (this.filters != null && !this.filters.isEmpty()) {
					extraParams.putAll(this.filters);
					if (extraParams.containsKey("category")) {
						extraParams.remove("category");
					}
					if (extraParams.containsKey("key")) {
						extraParams.remove("key");
					}
					if (extraParams.containsKey("sAboveUnit")) {
						extraParams.remove("sAboveUnit");
					}
					if (extraParams.containsKey("sJob")) {
						extraParams.remove("sJob");
					}
					if (extraParams.containsKey("sType")) {
						extraParams.remove("sType");
					}
					if (extraParams.containsKey("sUnit")) {
						extraParams.remove("sUnit");

					}
					for (Map.Entry<String, String> param : extraParams.entrySet()) {
						data.put(param.getKey(), param.getValue());

					}
				} else {
					// Sent only when there are no attributes, so the request still carries type,
					// sort, sortBy and filter.
					data.put("type", "0");
					data.put("sort", "");
					data.put("sortBy", "");
					data.put("filter", "0");
				}

			} catch (JSONException e) {
				SchooxUtils.logError(e);
				return null;
			}
			String reply = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, data.toString(), true);
			// An empty reply is reported as null, just like a failed request.
			if (reply != null && !reply.equalsIgnoreCase("")) {
				return reply;
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			// Only NullPointerException is caught here; it is logged and reported as a null reply.
			SchooxUtils.logError(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread. With a null callback the reply is dropped.
		if (callback != null)
			callback.onListLoaded(result, offset);
	}
}
