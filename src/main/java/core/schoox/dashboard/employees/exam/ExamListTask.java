/*
 * Fetches one page of an academy's exam list and reports it through an ExamListCallback.
 * onPreExecute fills the form fields on the main thread, and doInBackground posts them and parses
 * the reply into an ExamListResponse. onPostExecute then passes that response on with the start
 * offset the task was built with.
 */
package core.schoox.dashboard.employees.exam;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class ExamListTask extends AsyncTask<String, String, ExamListResponse> {
	/**
	 * Filled in onPreExecute, which AsyncTask runs before doInBackground, so the fields are
	 * present when the request is posted.
	 */
	private HashMap<String, String> params = new HashMap<>();
	private int academyId;
	private int sortBy;
	private int membersType;
	private int start;
	private int compliance;
	private String search;
	private int categoryId;

	public final ExamListCallback<ExamListResponse, Object> listener;

	public ExamListTask(int academyId, int categoryId, int membersType, int sortBy, int compliance, int start, String search, ExamListCallback<ExamListResponse, Object> listener) {
		this.listener = listener;
		this.academyId = academyId;
		this.membersType = membersType;
		this.sortBy = sortBy;
		this.compliance = compliance;
		this.start = start;
		this.search = search;
		this.categoryId = categoryId;
	}

	@Override
	protected ExamListResponse doInBackground(String... params) {
		String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getExams&page=dashboard";
		String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true);
		// parse gives null for a null or malformed reply, and onPostExecute reports that as an
		// error.
		return ExamListResponse.parse(response);
	}

	@Override
	protected void onPostExecute(ExamListResponse response) {
		super.onPostExecute(response);
		try {
			// start goes back with the response so the caller knows which offset this page
			// answers; exceptions from onSuccess are turned into onError with a null payload.
			if (response != null) {
				listener.onSuccess(this, response, start);
			} else {
				listener.onError(this, null);
			}
		}
		catch (Exception e) {
			listener.onError(this, null);
		}
	}

	@Override
	protected void onCancelled() {
		this.listener.onCancelled(this);
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		params.put("academyId", Integer.toString(academyId));
		params.put("membersType", Integer.toString(membersType));
		params.put("start", Integer.toString(start));
		params.put("sortBy", Integer.toString(sortBy));
		params.put("compliance",Integer.toString(compliance));
		params.put("search", search);
		params.put("category_id",Integer.toString(categoryId));
	}
}
