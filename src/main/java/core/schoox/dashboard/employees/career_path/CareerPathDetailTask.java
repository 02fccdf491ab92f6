/*
 * Posts the career-path dashboard filters to the getCareer action in the background and hands the
 * raw JSON response, wrapped in a MembersState, to an AsyncTaskProgressCallback. onPreExecute
 * first reports a MembersState with an empty result so the caller can show a placeholder.
 * doInBackground then builds the form fields and sends the request, and onPostExecute turns the
 * response into a success or an error. A run ends with onSuccess, onError or onCancelled, which
 * CareerPathDetailViewModel uses to drop the task from its running list.
 */
package core.schoox.dashboard.employees.career_path;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

/**
 *
 *  * Async Task to get the Career Paths dashboard items
 *
 */


public class CareerPathDetailTask extends AsyncTask<String, String, String> {

    private final AsyncTaskProgressCallback<MembersState, Object> callback;
    private final MembersListFragment parent;
    private final int academyId;
    private final int all;
    private final boolean enabled;
    private final int order;
    private final int membersType;
    private final int dueDate;
    private final int sortingType;
    private final int tpGroupId;
    private final int jobId;
    /**
     * Form fields for the request, filled in doInBackground on each run; they are referred to
     * there as this.params because the varargs argument of doInBackground has the same name.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    private String sType, sAboveUnit, sUnit, sJob, search, sorting, language;

    public CareerPathDetailTask(MembersListFragment parent, int academyId, String sType, String sAboveUnit, String sUnit, String sJob,
                                int all, String search, int order, String sorting, int sortingType, int jobId,
                                int memberType, int dueDate, boolean enabled, String language, int tpGroupId, AsyncTaskProgressCallback<MembersState, Object> callback) {
        this.parent = parent;
        this.academyId = academyId;
        this.sType = sType;
        this.sAboveUnit = sAboveUnit;
        this.sUnit = sUnit;
        this.sJob = sJob;
        this.all = all;
        this.enabled = enabled;
        this.callback = callback;
        this.search = search;
        this.order = order;
        this.sorting = sorting;
        this.sortingType = sortingType;
        this.jobId = jobId;
        this.membersType = memberType;
        this.dueDate = dueDate;
        this.language = language;
        this.tpGroupId = tpGroupId;
    }

    @Override
    protected String doInBackground(String... params) {

        String url = SchooxUtils.mobileApiUrl +
                "academies/panel/organize/actions.php?action=getCareer&page=dashboard";
        // Numeric filters are sent as decimal strings, while the dropdown filters use bracketed
        // keys such as sDropDowns[sType] and, like search, sorting and language, are put into the
        // map as given.
        this.params.put("academyId", String.valueOf(academyId));
        this.params.put("membersType", String.valueOf(membersType));
        this.params.put("jobId", String.valueOf(jobId));
        this.params.put("sDropDowns[sType]", sType);
        this.params.put("sDropDowns[sAboveUnit]", sAboveUnit);
        this.params.put("sDropDowns[sUnit]", sUnit);
        this.params.put("sDropDowns[sJob]", sJob);
        this.params.put("search", search);
        this.params.put("order", Integer.toString(order));
        this.params.put("dueDate", Integer.toString(dueDate));
        this.params.put("sorting_type", Integer.toString(sortingType));
        this.params.put("sorting", sorting);
        // returnDropDowns and reload are always sent as the text true, whatever the caller passed.
        this.params.put("returnDropDowns", Boolean.toString(true));
        this.params.put("language", language);
        this.params.put("tpGroupId", Integer.toString(tpGroupId));
        this.params.put("reload", Boolean.toString(true));
        this.params.put("all", String.valueOf(all));


        String branchJson = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,
                1, this.params, null, true);


        // A null response is passed on unchanged and reported as an error in onPostExecute.
        return branchJson;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Any exception while building the MembersState or inside onSuccess is caught and turned
        // into onError with a null payload.
        try {

            if (result != null) {
                callback.onSuccess(this, new MembersState(parent, all, enabled, result));
            } else {
                callback.onError(this, null);
            }
        } catch (Exception e) {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // For a cancelled task onPostExecute does not run, so this call is the callback's only
        // notice that the task ended.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before the request starts; the empty result string marks data
        // not yet loaded and lets the view model emit a placeholder state at once.
        callback.onProgress(new MembersState(parent, all, enabled, ""));

    }


}
