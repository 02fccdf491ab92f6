/*
 * Fetches the material filter options for one course on a background thread and hands the raw
 * reply text to a MaterialsCallback. doInBackground posts a getMaterialFilters request with the
 * course id and lid 0. onPostExecute passes the result to onFiltersLoaded: the text itself, or
 * null when the reply was empty or a NullPointerException was caught. A cancelled task reports an
 * empty string instead.
 */
package core.schoox.supplemental_materials;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class FilterLoadTask extends AsyncTask<String, Void, String> {

    private MaterialsCallback callback;
    private int courseId;

    public FilterLoadTask(MaterialsCallback callback, int courseId) {
        this.callback = callback;
        this.courseId = courseId;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String url = SchooxUtils.mobileApiUrl
                    + "course/card/actions/actions.php?";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "getMaterialFilters");
            params.put("type", "course");
            params.put("cid", String.valueOf(courseId));
            params.put("lid", "0");
            final ApiClient apiClient = ApiClient.INSTANCE;
            String result = apiClient.postRequest(
                    Application_Schoox.getInstance(), url, 1,
                    params, null, true);

            // Null and empty replies both become null here, so an empty string reaches the
            // callback only through onCancelled.
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            }
            return null;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onFiltersLoaded(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onFiltersLoaded("");
    }
}
