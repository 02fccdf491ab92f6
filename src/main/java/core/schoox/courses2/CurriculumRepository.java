package core.schoox.courses2;

import android.os.AsyncTask;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the code that is responsible for fetching the curricula
 */

public class CurriculumRepository {
	/**
	 * Perform the enroll request and return its value in a livedata
	 * @param tpId the id of the training plan to enroll in
	 * @param accountId the id sent as acadId with the request
	 * @return a livedata with a pair of tpId to enrollment status
	 */
	public static LiveData<Pair<Long, Boolean>> enrollInTrainingPlan(long tpId, long accountId) {
		MutableLiveData<Pair<Long, Boolean>> liveData = new MutableLiveData<>();
		new EnrollTask(tpId, accountId, liveData).execute();
		return liveData;
	}

	/**
	 * Main task that is responsible for fetching curricula
	 * @param start the start page offset
	 * @param query optional query which will restrict the search to a certain keyword
	 * @param categoryId optional category id which will restrict search to specific categories
	 * @param acadId the academy id - if value is 0 then the current user id is sent
	 * @param packageId the package id sent with the search
	 * @param mine value of the "mine" parameter
	 * @param extraParams additional parameters for search; sortBy and sort are sent as one sorting parameter
	 * @return a livedata with the page response in it
	 */
	public static LiveData<CurriculaPage> fetchCurricula(int start, String query, int categoryId, int acadId, int packageId, String mine, HashMap<String, String> extraParams) {
		MutableLiveData<CurriculaPage> liveData = new MutableLiveData<>();
		new CurriculaSearchTask(liveData, start, query, categoryId, acadId, packageId, mine, extraParams).execute();
		return liveData;
	}

	private static class EnrollTask extends AsyncTask<String, Void, Boolean> {

		private long planId;
		private long accountId;
		private MutableLiveData<Pair<Long, Boolean>> liveData;

		EnrollTask(long planId, long accountId, MutableLiveData<Pair<Long, Boolean>> liveData) {
			this.planId = planId;
			this.accountId = accountId;
			this.liveData = liveData;
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			// The account id is sent as acadId in the query string.
			String url = SchooxUtils.mobileApiUrl + "mobile/tp.php?acadId="+accountId+"&tpId=" + this.planId + "&action=enroll_curriculum";
			String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(),url,true);
			// Any missing response, parse error or absent or non-boolean success field counts as a
			// failed enrollment.
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					if(object.has("success")) {
						try{
							return object.getBoolean("success");
						} catch (JSONException e) {
							return false;
						}
					}
				} catch (JSONException e) {
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The plan id is paired with the result so observers can find which curriculum the
			// status belongs to.
			liveData.setValue(new Pair<Long, Boolean>(planId, success));
		}
	}

	private static class CurriculaSearchTask extends AsyncTask<Void, Void, CurriculaPage> {
		String url = SchooxUtils.mobileApiUrl + "course/ajax/v2/get_tp_elements.php";
		final MutableLiveData<CurriculaPage> liveData;
		private int start;
		private String query;
		private int categoryId;
		private int acadId;
		private int packageId;
		private String mine;
		private HashMap<String, String> extraParams;

		public CurriculaSearchTask(MutableLiveData<CurriculaPage> liveData, int start, String query, int categoryId, int acadId, int packageId, String mine, HashMap<String, String> extraParams) {
			this.liveData = liveData;
			this.start = start;
			this.query = query;
			this.categoryId = categoryId;
			this.acadId = acadId;
			this.packageId = packageId;
			this.mine = mine;
			this.extraParams = extraParams;
		}

		@Override
		protected CurriculaPage doInBackground(Void... voids) {
			String response = "";
			try {
				HashMap<String, String> params = new HashMap<>();
				params.put("type", "curricula");
				params.put("start", String.valueOf(start));
				params.put("acad_id", String.valueOf(acadId));
				params.put("category_id", String.valueOf(categoryId));
				params.put("mine", mine);
				params.put("q", query);
				params.put("package", String.valueOf(packageId));
				// With an academy id of 0 the signed-in user id is sent; otherwise user_id is sent
				// empty.
				if (acadId == 0) {
					params.put("user_id", String.valueOf(Application_Schoox.getInstance().getMemberId()));
				} else {
					params.put("user_id", "");
				}
				HashMap<String, String> localParams = new HashMap<>();
				localParams.putAll(extraParams);
				// sortBy and sort are merged into one JSON sorting value where "asc" in any case
				// maps to 1 and anything else to 2, e.g. sortBy "title" with sort "asc" gives
				// {"title":1}. Both keys are then removed so they are not also sent separately.
				if (localParams.containsKey("sortBy") || localParams.containsKey("sort")) {
					String sort = "{\"" + localParams.get("sortBy") + "\":" +
							("asc".equalsIgnoreCase(localParams.get("sort")) ? "1" : "2") +
							"}";
					params.put("sorting", sort);
					localParams.remove("sortBy");
					localParams.remove("sort");
				}
				params.putAll(localParams);
				response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
				// An empty or null response, a parse failure or a null pointer ends as a null page
				// for the observer.
				if (response != null && !response.equalsIgnoreCase("")) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						return CurriculaPage.fromJson(jsonObject);
					} catch (Exception top) {
						SchooxUtils.logError(top);
					}
				}
			} catch (NullPointerException top) {
				SchooxUtils.logError(top);
			}
			return null;
		}

		@Override
		protected void onPostExecute(CurriculaPage aVoid) {
			liveData.setValue(aVoid);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelled searches still deliver null so observers are not left waiting.
			liveData.setValue(null);
		}
	}
}
