/*
 * Asks the server, off the main thread, to accept the library terms for the academy the app
 * currently holds, then hands the raw response text to a listener on the main thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

class AcceptLibraryTermsTask extends AsyncTask<String, String, String> {

    private StringResultListener callback;

    public AcceptLibraryTermsTask(StringResultListener callback){
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php";
        HashMap<String, String> vars = new HashMap<>();
        // The academy id is read when the task runs, so it follows whatever academy is current at
        // that moment, and it is sent as decimal text.
        vars.put("acadId", Integer.toString(Application_Schoox.getInstance().getAcademy().getId()));
        vars.put("action", "accept_library_terms");

        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, vars, null, true);
    }

    @Override
    protected void onPostExecute(String response) {
        // With no listener the response is neither logged nor delivered.
        if (callback != null){
            SchooxUtils.logDebug(response);
            callback.onResult(response);
        }
    }
}
