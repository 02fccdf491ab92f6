/*
 * Fetches the career paths list from the getCareerPaths action on a background thread, parses it
 * with Career.listFromJson, and reports the list or an error to an AsyncTaskCallback. The request
 * fields are filled in onPreExecute, which runs on the main thread before doInBackground, so the
 * map is complete by the time the request is sent.
 */
package core.schoox.dashboard.employees.career_path;

import android.os.AsyncTask;

import core.schoox.dashboard.employees.Career;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.List;

/* *
 *
 *  Async Task for getting the Career paths list */

public class CareerPathListTask extends AsyncTask<String, String, List<Career>> {

    private final AsyncTaskCallback<List<Career>, Object> callback;
    private String sortBy;
    private String search;
    private int membersType;
    private int compliance;
    private int start;
    private int academyId;
    /**
     * Shared between onPreExecute, which fills it, and doInBackground, which sends it.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public CareerPathListTask(int academyId, int membersType, String sortBy, int compliance, int start, String search, AsyncTaskCallback<List<Career>, Object> callback) {
        this.callback = callback;
        this.academyId = academyId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.compliance = compliance;
        this.start = start;
        this.search = search;
    }


    @Override
    protected List<Career> doInBackground(String... strings) {


        String url = SchooxUtils.mobileApiUrl +
                "academies/panel/organize/actions.php?action=getCareerPaths&page=dashboard";

        String branchJson = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,
                1, params, null, true);


        // If listFromJson returns null, onPostExecute reports an error instead of a list.
        return Career.listFromJson(branchJson);

    }

    @Override
    protected void onPostExecute(List<Career> result) {
        super.onPostExecute(result);

        // Exceptions thrown by the callback's onSuccess are caught and turned into onError with a
        // null payload.
        try {

            if (result != null) {
                callback.onSuccess(this, result);
            } else {
                callback.onError(this, null);
            }
        } catch (Exception e) {
            callback.onError(this, null);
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

        // Numbers are sent as decimal strings; sortBy and search go into the map as given.
        params.put("academyId", Integer.toString(academyId));
        params.put("membersType", Integer.toString(membersType));
        params.put("sortBy", sortBy);
        params.put("search", search);
        params.put("compliance", Integer.toString(compliance));
        params.put("start", Integer.toString(start));
    }


}
