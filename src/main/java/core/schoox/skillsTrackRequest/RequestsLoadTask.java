/*
 * Loads one page of skill requests, optionally filtered by search text and sorted by the given
 * field and direction, and reports it to a RequestsCallback. The callback gets onLoadStart, then
 * onRequestsLoaded, or onCancel if the task is cancelled. Fetching and parsing both happen in
 * doInBackground.
 */
package core.schoox.skillsTrackRequest;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class RequestsLoadTask extends AsyncTask<String, String, RequestPage> {

    private RequestsCallback callback;

    private final String action;
    private final String sortField;
    private final String direction;
    private final String search;
    private final long acadId;
    private final int offset;

    public RequestsLoadTask(RequestsCallback callback, String sortField, String direction, String search, long acadId, int offset) {

        this.action         = "get_requests";
        this.callback       = callback;
        this.sortField      = sortField;
        this.direction      = direction;
        this.search         = search;
        this.acadId         = acadId;
        this.offset         = offset;
    }

    @Override
    protected RequestPage doInBackground(String... strings) {

        // The search text is placed into the query string as given, next to the paging offset.
        String url = SchooxUtils.mobileApiUrl + "mobile/skillManagement.php?" + "sort=" + sortField + "&direction=" + direction + "&search=" + search + "&action=" + action + "&offset=" + offset + "&acadId=" + acadId;
        String result = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);

        try {

            // When the request or the parse throws, the task returns null and the callback
            // receives a null page.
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
