/*
 * Fetches a URL on a background thread through the shared ApiClient and passes the response string
 * to the listener's onCodeChosen on the main thread; any exception is logged and null is delivered
 * instead.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class ContentFetchTask extends AsyncTask<String, Void, String> {
	
	private ContentActionListener listener;
	
	public ContentFetchTask(ContentActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		try {
			
			String url = params[0];			
			ApiClient client = ApiClient.INSTANCE;
			return client.getRequest(Application_Schoox.getInstance(), url, true);
		}
		catch(Exception ex) {
			
			SchooxUtils.logError(ex);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		
		if (listener != null)
			listener.onCodeChosen(result);
	}
}
