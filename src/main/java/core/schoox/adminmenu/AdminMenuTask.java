/*
 * Fetches the admin menu for one academy on a background thread. doInBackground builds the GET URL
 * and returns the response string from ApiClient.
 */
package core.schoox.adminmenu;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class AdminMenuTask extends ApiClient.RequestTask {
    private long academyId;

    public AdminMenuTask(long academyId, ApiClient.RequestCallback callback) {
        super(callback);
        this.academyId = academyId;
    }

    @Override
    public String doInBackground(Void... params) {
        super.doInBackground(params);
        // The academy id goes into the query string; the action parameter selects the
        // administration menu.
        final String urlWebService = SchooxUtils.mobileApiUrl + "mobile/login.php?action=get_academy_administration_menu&acadId=" + academyId;
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), urlWebService, true);
    }
}
