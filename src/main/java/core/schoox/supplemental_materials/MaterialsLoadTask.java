/*
 * Fetches one page of supplemental materials on a background thread and delivers the raw reply to
 * MaterialsCallback.onMaterialsLoaded. The constructor fixes every request value. doInBackground
 * picks the endpoint from tpId, then adds the offset and search parameters that both endpoints
 * share. Cancellation reports an empty string, and a caught NullPointerException reports null.
 */
package core.schoox.supplemental_materials;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class MaterialsLoadTask extends AsyncTask<String, Void, String> {

    private MaterialsCallback callback;
    private int courseId;
    private int tpId;
    private int lectureId;
    private String search;
    private int offset;

    public MaterialsLoadTask(MaterialsCallback callback, int courseId, int tpId, int lectureId, int offset, String search) {
        this.callback = callback;
        this.courseId = courseId;
        this.tpId = tpId;
        this.lectureId = lectureId;
        this.offset = offset;
        this.search = search;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String url;
            HashMap<String, String> params = new HashMap<String, String>();
            // tpId -1 selects the course card endpoint, keyed by course and lecture. Any other
            // value uses the training-program endpoint, which never reads lectureId. For example,
            // tpId 7 sends cId, tpId 7, offset and search.
            if (tpId == -1) {
                url = SchooxUtils.mobileApiUrl
                        + "course/card/actions/actions.php?";
                params.put("action", "getMaterials");
                params.put("cid", String.valueOf(courseId));
                params.put("lid", String.valueOf(lectureId));
            } else {
                url = SchooxUtils.mobileApiUrl
                        + "academies/tp/ajax/actions.php?";
                params.put("action", "getSupplementalMaterialInfo");
                params.put("cId", String.valueOf(courseId));
                params.put("tpId", String.valueOf(tpId));
            }
            params.put("offset", String.valueOf(offset));
            params.put("search", search);

            final ApiClient apiClient = ApiClient.INSTANCE;
            String result = apiClient.postRequest(
                    Application_Schoox.getInstance(), url, 1,
                    params, null, true);

            // Unlike FilterLoadTask, an empty reply is passed on unchanged as an empty string.
            return result;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onMaterialsLoaded(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onMaterialsLoaded("");
    }
}
