/*
 * Posts the accept_library_terms action for the current academy on a background thread and hands
 * the server's raw response string to the listener on the UI thread.
 */
package core.schoox.content_library;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class AcceptLibraryTermsTask extends AsyncTask<String, String, String> {
    private TextSelectionListener callback;

    public AcceptLibraryTermsTask(TextSelectionListener text) {
        callback = text;
    }

    @Override
    protected String doInBackground(String... params) {
        // The academy id is read from the application singleton when the task runs, so the task
        // needs no execute arguments and ignores any it is given.
        String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php";
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("acadId", Integer.toString(Application_Schoox.getInstance().getAcademy().getId()));
        mParams.put("action", "accept_library_terms");
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, mParams, null, true);
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (callback != null)
            callback.onTextSelected(s);

    }
}
