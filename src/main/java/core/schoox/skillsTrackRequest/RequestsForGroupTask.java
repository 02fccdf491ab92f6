/*
 * Loads one page of skill requests limited to a single group value and reports it to a
 * RequestsCallback. onLoadStart fires before the call and onRequestsLoaded after it, or onCancel
 * if the task is cancelled. Both the request and the JSON parsing run in doInBackground, off the
 * UI thread.
 */
package core.schoox.skillsTrackRequest;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class RequestsForGroupTask extends AsyncTask<String, String, RequestPage> {

    private final RequestsCallback callback;
    private final String action = "get_requests_for_group";

    private final String sortField;
    private final String direction;
    private final String group;
    private final String groupValue;
    private final long acadId;
    private final int offset;

    public RequestsForGroupTask(RequestsCallback callback, String sortField, String direction, String group, String groupValue, long acadId, int offset) {

        this.callback       = callback;
        this.sortField      = sortField;
        this.direction      = direction;
        this.group          = group;
        this.groupValue     = groupValue;
        this.acadId         = acadId;
        this.offset         = offset;
    }

    @Override
    protected RequestPage doInBackground(String... strings) {

        // group and groupValue choose the grouping kind and its value, and offset sets where the
        // page starts. All values go into the URL as given.
        String url = SchooxUtils.mobileApiUrl + "mobile/skillManagement.php?sort=" + sortField + "&direction=" + direction + "&group=" + group + "&groupValue=" + groupValue + "&action=" + action + "&offset=" + offset + "&acadId=" + acadId;
        String result = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);

        try {

            // Any exception here, including one from parsing a null response, returns null, so
            // onRequestsLoaded has to handle a null page.
            JSONObject json_object = new JSONObject(result);
            RequestPage requests = RequestPage.fromJson(json_object);

            return requests;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(RequestPage result) {
        super.onPostExecute(result);

        callback.onRequestsLoaded(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStart();
    }
}
