/*
 * Sends the platform-wide terms acceptance to the mobile API on a background thread and reports
 * the outcome to a TermsAcceptListener on the main thread; any non-null response counts as
 * success.
 */
package core.schoox.login;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Utils;
import core.schoox.utils.ApiClient;

public class AcceptPlatformTermsTask extends AsyncTask<String, String, String> {

    private final TermsAcceptListener listener;

    public AcceptPlatformTermsTask(TermsAcceptListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = Utils.mobileApiUrl + "mobile/login.php?action=accept_myschoox_terms";
        return ApiClient.INSTANCE.getResponse(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (result != null) {
            // No academy or rule applies to platform terms, so both ids are reported as 0.
            listener.onSuccess(0, 0);
        } else {
            listener.onFailure();
        }
    }
}
