/*
 * Accepts one academy terms rule through the mobile API off the main thread. It then reports back
 * to a TermsAcceptListener with the same academy and rule ids it was built with, so the caller can
 * tell which rule was accepted.
 */
package core.schoox.login;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Utils;
import core.schoox.utils.ApiClient;

class AcceptTermsTask extends AsyncTask<String, String, String> {

    private final int ruleId;
    private final int academyId;
    private final TermsAcceptListener listener;

    AcceptTermsTask(TermsAcceptListener listener, int academyId, int ruleId) {
        this.academyId = academyId;
        this.ruleId = ruleId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Both ids go into the query string as plain ints; for example, ruleId 7 and academyId 3
        // give ...&ruleId=7&academyId=3.
        String url = Utils.mobileApiUrl + "mobile/login.php?action=accept_terms&ruleId=" + ruleId + "&academyId=" + academyId;
        return ApiClient.INSTANCE.getResponse(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        // Only a null response counts as failure; the body is not inspected.
        if (result != null) {
            listener.onSuccess(academyId, ruleId);
        } else {
            listener.onFailure();
        }

    }
}
