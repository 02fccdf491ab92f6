/*
 * Fetches one page of vignette members on a worker thread and hands it to a VignetteTaskCallback.
 * The form fields go into params in onPreExecute, on the main thread before doInBackground runs.
 * The response is then parsed into a VignetteMembersPage in the background. A null page, from
 * either a null response or a parse failure, and any exception in onSuccess are reported as
 * onError with a null error. On success the offset is passed as the page argument.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

public class VignetteMembersTask extends AsyncTask<String, String, VignetteMembersPage> {
	public final VignetteTaskCallback<VignetteMembersPage, Object> callback;

	private HashMap<String, String> params = new HashMap<String, String>();
	private int academyId;
	private int membersType;
	private int sortBy;
	private int courseType;
	private int offset;
	private int firstCall;
	private String action;
	private String key;

	public VignetteMembersTask(int academyId,
	                           int membersType,
	                           int sortBy,
	                           int courseType,
	                           int offset,
	                           String key,
	                           String action,
	                           int firstCall,
	                           VignetteTaskCallback<VignetteMembersPage, Object> callback) {
		this.callback = callback;
		this.academyId = academyId;
		this.membersType = membersType;
		this.sortBy = sortBy;
		this.courseType = courseType;
		this.offset = offset;
		this.key = key;
		this.action = action;
		this.firstCall = firstCall;
	}

	@Override
	protected VignetteMembersPage doInBackground(String... uri) {
		String postUrl = SchooxUtils.mobileApiUrl + "academies/vignette/actions/dashboards.php";
		String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), postUrl, 1, params, null, true);
		return VignetteMembersPage.parse(result);
	}

	@Override
	protected void onPostExecute(VignetteMembersPage result) {
		super.onPostExecute(result);
		try {
			if (result != null)
				this.callback.onSuccess(this, result, offset);
			else
				this.callback.onError(this, null);
		} catch (Exception e) {
			this.callback.onError(this, null);
		}
	}

	@Override
	protected void onCancelled() {
		this.callback.onCancelled(this);
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		params.put("academyId", Integer.toString(academyId));
		params.put("membersType", Integer.toString(membersType));
		params.put("offset", Integer.toString(offset));
		params.put("action", action);
		params.put("first_call", Integer.toString(firstCall));
		params.put("sort_by", Integer.toString(sortBy));
		params.put("course_type", Integer.toString(courseType));
		params.put("key", key);
	}
}
