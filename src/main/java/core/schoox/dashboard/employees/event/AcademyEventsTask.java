/*
 * Fetches an academy's master events from the mobile API as raw text on a background thread and
 * passes that text to an AsyncCallback. The academy id goes into the POST parameters in
 * onPreExecute, which runs before doInBackground reads them. A non-null reply goes to onSuccess, a
 * null reply or a thrown exception goes to onError, and cancellation goes to onCancelled.
 */
package core.schoox.dashboard.employees.event;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class AcademyEventsTask extends AsyncTask<String, String, String>
{
	private int academyId;
	
	private HashMap<String, String>	params				= new HashMap<>();
	
	public final AsyncCallback<String, Object> callback;

	public AcademyEventsTask(int academyId, AsyncCallback<String, Object> callback)
	{
	    this.academyId  = academyId;
		this.callback 	= callback;
	}
	
	@Override
	protected String doInBackground(String... args)
	{
		String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getAcademyMasterEvents&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null,true);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		// Any exception thrown while delivering the result, including one from the callback's own
		// onSuccess, is reported as onError with a null error.
		try
		{
			if (result != null)
			{
				callback.onSuccess(this , result);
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
	protected void onPreExecute() {
		super.onPreExecute();
		params.put("academyId",Integer.toString(academyId));
	}
}
