/*
 * Runs a background GET against the wall endpoint for the brands of the current academy and
 * returns the raw response string as the task result.
 */
package core.schoox.wall;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class BrandsTask extends ApiClient.RequestTask {

    BrandsTask(ApiClient.RequestCallback callback) {
        super(callback);
    }

    @Override
    protected String doInBackground(Void... voids) {
        int acadId = Application_Schoox.getInstance().getAcademy().getId();
        // The academy id is read when the task runs, not when it is built, so it follows the
        // academy active at that moment.
        String url = SchooxUtils.mobileApiUrl + "stream/wall.php?academyId=" + acadId + "&type=getBrands";
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }
}
