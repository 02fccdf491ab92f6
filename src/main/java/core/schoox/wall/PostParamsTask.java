/*
 * Posts a caller-built parameter map to the wall endpoint in the background and returns the raw
 * response string as the task's result.
 */
package core.schoox.wall;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class PostParamsTask extends ApiClient.RequestTask {
    private HashMap<String, String> params;

    public PostParamsTask(HashMap<String, String> params, ApiClient.RequestCallback callback) {
        super(callback);
        // The map is kept by reference, so any change the caller makes to it before the task runs
        // reaches the request.
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = SchooxUtils.mobileApiUrl + "stream/wall.php";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }
}
