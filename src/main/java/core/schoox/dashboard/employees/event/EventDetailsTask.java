/*
 * Requests one event's details and its members, filtered by the dropdown values, search text and
 * sort settings, and wraps the reply in EventDetails for a StatefulAsyncCallback. Before the
 * request it reports an empty EventDetails through onLoaded. Afterwards it reports success with
 * the wrapped details, or an error with a null value when the reply is null or wrapping it throws,
 * or cancellation.
 */
package core.schoox.dashboard.employees.event;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class EventDetailsTask extends AsyncTask<String, String, String>
{
	private final String sType;
	private final String aboveUnit;
	private final String unit;
	private final String job;
	private final String search;
	private final String sorting;
	private final int sortingType;
	private final int all;
    private final int eventType;
	private final int order;
	private final int eventId;
	private final int academyId;
	private final int membersType;
	private final boolean bundled;

    private final EmployeeListFragment fragment;

	private final StatefulAsyncCallback<EventDetails, Object> callback;

	/**
	 * Filled in doInBackground, on the worker thread, and read only by the request that follows.
	 */
	HashMap<String, String> params = new HashMap<>();
	
	public EventDetailsTask(EmployeeListFragment fragment, int academyId, String sType, String aboveUnit, String unit, String job, int all, String search, int order, String sorting, int sortingType, int eventId,int eventType,int membersType, boolean bundled, StatefulAsyncCallback<EventDetails, Object> callback)
	{
		this.fragment   = fragment;
		this.academyId  = academyId;
		this.sType      = sType;
		this.aboveUnit  = aboveUnit;
		this.unit       = unit;
		this.job        = job;
		this.all        = all;
		this.bundled    = bundled;
		this.callback   = callback;
		this.search     = search;
		this.order      = order;
		this.sortingType = sortingType;
		this.eventId = eventId;
		this.membersType = membersType;
		this.eventType = eventType;
		this.sorting     = sorting;
	}

	@Override
	protected String doInBackground(String... args)
	{
		// academyId, eventId and membersType travel in the query string; every other filter goes
		// in the POST parameters.
		String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?academyId=" + academyId + "&action=getEvent&eventId="+eventId+"&membersType="+membersType+"&page=dashboard";
		// String.valueOf turns a null dropdown into the text "null", while search and sorting
		// below are put as they are, possibly null.
		params.put("sDropDowns[sType]", String.valueOf(sType));
		params.put("sDropDowns[sAboveUnit]", String.valueOf(aboveUnit));
		params.put("sDropDowns[sUnit]", String.valueOf(unit));
		params.put("sDropDowns[sJob]", String.valueOf(job));
		params.put("search", search);
		params.put("order", Integer.toString(order));
		params.put("sorting", sorting);
		params.put("sorting_type", Integer.toString(sortingType));
		// Always asks the server to return the dropdown options along with the members.
		params.put("returnDropDowns", Boolean.toString(true));
		params.put("eventType", Integer.toString(eventType));
		params.put("all", String.valueOf(all));
		return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null,true);
	}	
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		// Constructing EventDetails from the reply can throw; that, like a null reply, is reported
		// as onError with a null error.
		try
		{
			if (result != null)
			{
				callback.onSuccess(this , new EventDetails(fragment, all , bundled, result));
			}
			else
			{
				callback.onError(this , null);
			}
		}
		catch (Exception e)
		{
			callback.onError(this , null);
		}
	}
	
	@Override
	protected void onCancelled()
	{
		callback.onCancelled(this);
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// Report an empty result while the request is running
		callback.onLoaded(new EventDetails(fragment, all,bundled, ""));
	}
}
