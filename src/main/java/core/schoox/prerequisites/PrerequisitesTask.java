/*
 * Fetches one page of prerequisites for a course or a tpId in the background and reports the
 * parsed response through an AsyncCallback. onPreExecute builds the GET URL from type, the ids and
 * the offset. doInBackground sends it and PrerequisiteResponse.fromJson parses the body.
 * onPostExecute maps a null result, or an exception from onSuccess, to onFailure with a null
 * error.
 */
package core.schoox.prerequisites;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class PrerequisitesTask extends AsyncTask<String, Void, PrerequisiteResponse> {

    private AsyncCallback<PrerequisiteResponse, Object> callback;
    private String                                      url;
    private int academyId;
    private int offset;
    private int courseId;
    private int tpId;
    /**
     * Selects which id goes into the query: 1 sends courseId and 2 sends tpId.
     */
    private int type;

    public PrerequisitesTask(int academyId, int courseId, int tpId, int type, int offset, AsyncCallback<PrerequisiteResponse, Object> callback) {
        super();
        this.academyId = academyId;
        this.courseId = courseId;
        this.tpId = tpId;
        this.type = type;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    protected PrerequisiteResponse doInBackground(String... params) {
        // The execute arguments are ignored; the URL comes only from onPreExecute, so the task
        // must be started with execute.
        return PrerequisiteResponse.fromJson(ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true));
    }

    @Override
    protected void onPostExecute(PrerequisiteResponse response) {
        super.onPostExecute(response);
        try {
            if (response != null) {
                callback.onSuccess(this, response);
            } else {
                callback.onFailure(this, null);
            }
        } catch (Exception e) {
            callback.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // For any type other than 1 or 2, neither id is added, and the URL gets an empty parameter
        // before acadId. For example, type 2, tpId 7, academy 3 and offset 0 give
        // get_prerequisites&tpId=7&acadId=3&offset=0.
        url = SchooxUtils.mobileApiUrl + "mobile/tp.php?action=get_prerequisites&";
        if (type == 1) {
            url = url + "courseId=" + Integer.toString(courseId);
        } else if (type == 2) {
            url = url + "tpId=" + Integer.toString(tpId);
        }
        url = url + "&acadId=" + Integer.toString(academyId) + "&offset=" + Integer.toString(offset);
    }
}
