/*
 * Posts the academy id, the page and the four selected filter ids to the organize dropdowns
 * endpoint on a background thread. The raw response goes unchanged to the listener on the main
 * thread. The string passed to execute is not used.
 */
package core.schoox.organize_filters;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

class DropdownsTask extends AsyncTask<String, Void, String>
{
	private DropdownsListener listener;
	/**
	 * Form fields of the POST, built once in the constructor; the sDropDowns[...] keys carry the
	 * four selected ids.
	 */
	private HashMap<String, String> map = new HashMap<> ();

	DropdownsTask ( DropdownsListener listener, String type, String aboveUnit, String unit, String job, String page )
	{
		this.listener = listener;
		map.put ( "academyId", String.valueOf ( Application_Schoox.getInstance().getAcademy ().getId () ) );
		map.put ( "page", page );
		map.put ( "membersType", "3" );
		map.put ( "sDropDowns[sType]", type );
		map.put ( "sDropDowns[sAboveUnit]", aboveUnit );
		map.put ( "sDropDowns[sUnit]", unit );
		map.put ( "sDropDowns[sJob]", job );
		map.put ( "init", "false" );
	}

	@Override
	protected String doInBackground ( String... arg0 )
	{
		String apiPath = "academies/panel/organize/dropdowns.php";
		String url = SchooxUtils.mobileApiUrl + apiPath;
		// The response string, which may be null, is returned unchanged for onPostExecute.
		return ApiClient.INSTANCE.postRequest ( Application_Schoox.getInstance (), url, 1, map, null, true );
	}

	@Override
	protected void onPostExecute ( String result )
	{
		// With no listener the response is dropped.
		if ( this.listener != null )
			this.listener.onDropdownsLoaded ( result );
	}
}
