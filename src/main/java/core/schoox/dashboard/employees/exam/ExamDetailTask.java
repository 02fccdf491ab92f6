/*
 * Runs one exam results request off the main thread and reports it through an ExamDetailCallback.
 * The constructor captures the owning page fragment, the filter ids, search, sorting and flags.
 * onPreExecute reports an empty ExamDetailResult carrying the owner and flags. doInBackground
 * posts the form fields, and onPostExecute wraps the raw response text in an ExamDetailResult for
 * onSuccess.
 */
package core.schoox.dashboard.employees.exam;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class ExamDetailTask extends AsyncTask<String, String, String> {
	/**
	 * Form fields for the POST, filled in doInBackground; the varargs parameter there shares this
	 * name, hence the this. prefix.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	private final int academyId;
	private final String sType;
	private final String sAboveUnit;
	private final String sUnit;
	private final String sJob;
	private final String search;
	private final int order;
	private final int sortingType;
	private final String sorting;
	private final int examId;
	private final int membersType;
	private final int allFlag;
	/**
	 * Page fragment the results belong to; carried unchanged into every ExamDetailResult this task
	 * builds.
	 */
	private final EmployeeExamFragment owner;
	private final ExamDetailCallback<ExamDetailResult, Object> listener;
	private final boolean keepExisting;

	private final int dueDate;

	public ExamDetailTask(EmployeeExamFragment owner, int academyId, String sType, String sAboveUnit, String sUnit, String sJob, int all, String search, int order, String sorting, int sortingType, int examId, int membersType, int dueDate, boolean keepExisting,
						  ExamDetailCallback<ExamDetailResult, Object> listener) {
		this.owner = owner;
		this.academyId = academyId;
		this.sType = sType;
		this.sAboveUnit = sAboveUnit;
		this.sUnit = sUnit;
		this.sJob = sJob;
		this.allFlag = all;
		this.keepExisting = keepExisting;
		this.listener = listener;
		this.search = search;
		this.order = order;
		this.sorting = sorting;
		this.sortingType = sortingType;
		this.examId = examId;
		this.membersType = membersType;
		this.dueDate = dueDate;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getExam&page=dashboard";
		this.params.put("academyId", String.valueOf(academyId));
		this.params.put("membersType", String.valueOf(membersType));
		this.params.put("examId", String.valueOf(examId));
		// Filter ids go out under bracketed sDropDowns keys.
		this.params.put("sDropDowns[sType]", sType);
		this.params.put("sDropDowns[sAboveUnit]", sAboveUnit);
		this.params.put("sDropDowns[sUnit]", sUnit);
		this.params.put("sDropDowns[sJob]", sJob);
		this.params.put("search", search);
		this.params.put("order", Integer.toString(order));
		this.params.put("dueDate", Integer.toString(dueDate));
		this.params.put("sorting_type", Integer.toString(sortingType));
		this.params.put("sorting", sorting);
		// These two flags are always sent as "true".
		this.params.put("returnDropDowns", Boolean.toString(true));
		this.params.put("reload", Boolean.toString(true));
		this.params.put("all", String.valueOf(allFlag));

		return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true);
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		try {
			// A null response is reported as an error with a null payload. An exception thrown
			// while building the result or inside onSuccess is also routed to onError.
			if (response != null) {
				listener.onSuccess(this, new ExamDetailResult(owner, allFlag, keepExisting, response));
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
		// The listener hears of the cancellation before the superclass handler runs.
		this.listener.onCancelled(this);
		super.onCancelled();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Lets the listener react before the request starts, using a result with an empty response
		// but the same owner and flags as the final one.
		this.listener.onPreExecute(new ExamDetailResult(owner, allFlag, keepExisting, ""));
	}
}
