/*
 * Runs one dashboard request on a worker thread and reports it through a VignetteLoadCallback.
 * onPreExecute first passes an item with an empty response. doInBackground then posts the filter,
 * search, sort and paging values as form fields. onPostExecute wraps the raw response with the
 * same fragment, offset and reset flag. A null response, or any exception including one thrown by
 * onSuccess, is reported as onError with a null error.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

public class VignetteDashboardTask extends AsyncTask<String, String, String> {
	private final MemberSelectionFragment fragment;
	private final VignetteLoadCallback<VignetteItem, Object> callback;
	/**
	 * Form fields for the POST, filled in doInBackground just before the request is sent.
	 */
	HashMap<String, String> params = new HashMap<String, String>();

	private final int academyId;
	private final int offset;
	private final boolean reset;
	private final String sType;
	private final String sAboveUnit;
	private final String sUnit;
	private final String sJob;
	private final String action;
	private final String key;
	private final String sortBy;
	private final String sortByType;
	private final int membersType;
	private final int vignetteId;

	public VignetteDashboardTask(
			MemberSelectionFragment fragment,
			int academyId,
			String sType,
			String sAboveUnit,
			String sUnit,
			String sJob,
			int offset,
			String key,
			String sortBy,
			String sortByType,
			int vignetteId,
			int membersType,
			String action,
			boolean reset,
			VignetteLoadCallback<VignetteItem, Object> callback

	) {
		this.fragment = fragment;
		this.academyId = academyId;
		this.sType = sType;
		this.sAboveUnit = sAboveUnit;
		this.sUnit = sUnit;
		this.sJob = sJob;
		this.offset = offset;
		this.reset = reset;
		this.callback = callback;
		this.key = key;
		this.sortBy = sortBy;
		this.sortByType = sortByType;
		this.vignetteId = vignetteId;
		this.membersType = membersType;
		this.action = action;
	}

	@Override
	protected String doInBackground(String... params) {
		String postUrl = SchooxUtils.mobileApiUrl + "academies/vignette/actions/dashboards.php";

		this.params.put("academyId", String.valueOf(this.academyId));
		this.params.put("membersType", String.valueOf(this.membersType));
		this.params.put("vignetteId", String.valueOf(this.vignetteId));
		this.params.put("action", this.action);
		this.params.put("offset", String.valueOf(this.offset));
		this.params.put("sDropDowns[sType]", this.sType);
		this.params.put("sDropDowns[sAboveUnit]", this.sAboveUnit);
		this.params.put("sDropDowns[sUnit]", this.sUnit);
		this.params.put("sDropDowns[sJob]", this.sJob);
		this.params.put("key", this.key);
		this.params.put("sortBy", this.sortBy);
		this.params.put("sortByType", this.sortByType);

		return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), postUrl, 1, this.params, null, true);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (result != null) {
				// The response stays a raw string here; parsing is left to whoever receives the
				// item.
				VignetteItem item = new VignetteItem(fragment, offset, reset, result);
				this.callback.onSuccess(this, item);
			} else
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
		// Carries the same fragment, offset and reset flag as the final item but an empty
		// response, so the receiver can react to the request before it runs.
		VignetteItem item = new VignetteItem(fragment, offset, reset, "");
		this.callback.onPreExecute(item);
	}
}
