/*
 * Requests one page of course search results for a team in a background task and posts the parsed
 * page to the caller's LiveData. The query text and page start travel as form parameters next to
 * fixed filter values, while the sorting choice is written into the URL's query string. Observers
 * get null for an empty reply, a caught NullPointerException or cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class CourseSearchTask extends AsyncTask<String, String, CourseListPageResponse> {
    private MutableLiveData<CourseListPageResponse> liveData;
    private long teamId;
    private String query;
    /**
     * Sent unchanged as the start parameter; for example 20 is sent as "20".
     */
    private int start;
    private HashMap<String, String> params = new HashMap<>();


    public CourseSearchTask(MutableLiveData<CourseListPageResponse> liveData, long teamId, String query, int start) {
        this.liveData = liveData;
        this.teamId=teamId;
        this.query=query;
        this.start=start;
    }

    @Override
    protected CourseListPageResponse doInBackground(String... strings) {
        String response;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            String url = SchooxUtils.mobileApiUrl + "course/ajax/v2/get_elements.php?sorting={\"priority\":2}";
            // Only q and start vary from call to call; tp_id and acad_id carry the ids, and every
            // other parameter below is a fixed string, several of them empty.
            params.put("tp_id", String.valueOf(teamId));
            params.put("acad_id", String.valueOf(acadId));
            params.put("category_id", "0");
            params.put("createType", "goal");
            params.put("create_tp", "");
            params.put("lang", "0");
            params.put("mine", "");
            params.put("package", "0");
            // A null query is stored as a null value, which HashMap allows, so nothing fails at
            // this point.
            params.put("q", query);
            params.put("start", String.valueOf(start));
            params.put("type", "courses");
            params.put("type_id", "0");
            params.put("user_id", "");
            // Only NullPointerException is caught around this call and the parsing after it; other
            // runtime exceptions leave doInBackground.
            response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url, 1, params, null, true);
            CourseListPageResponse result;
            if (response != null && !response.equalsIgnoreCase("")) {
                result=CourseListPageResponse.fromJson(response);
            }else
                result = null;
            return result;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(CourseListPageResponse result) {
        super.onPostExecute(result);
        liveData.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        liveData.postValue(null);
    }
}
