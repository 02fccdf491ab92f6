/*
 * Fetches one curriculum's detail for CurriculumEmployeesFragment and hands the raw response back
 * through a DetailCallback, wrapped together with the fragment and the all and completed values.
 * onPreExecute first reports onStart with an empty response, then doInBackground builds the form
 * map and posts it. onPostExecute reports success for any non-null response and an error
 * otherwise. The response is not parsed here.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class CurriculumDetailTask extends AsyncTask<String, String, String> {

    private final DetailCallback<CurriculumDetailResult, Object> listener;

    /**
     * Filled in doInBackground, whereas CurriculaListTask fills its map in onPreExecute.
     */
    HashMap<String, String> params = new HashMap<>();
    private final int academyId;
    private final String sDropDownType;
    private final String sDropDownAboveUnit;
    private final String sDropDownUnit;
    private final String sDropDownJob;
    private final int all;
    /**
     * Held for the task's life and passed into every CurriculumDetailResult the task creates.
     */
    private final CurriculumEmployeesFragment fragment;
    private final int order;
    /**
     * Never sent to the server; only carried into the results.
     */
    private final boolean completed;
    private final int dueDate;
    private final int sortingType;
    private final int curriculumId;
    private final String search;
    private final int membersType;
    private final String language;
    private final String sorting;
    private final int tpGroupId;
    private final int reload;

    public CurriculumDetailTask(CurriculumEmployeesFragment fragment, int academyId, String sDropDownType, String sDropDownAboveUnit, String sDropDownUnit, String sDropDownJob, int all, String search, int order, String sorting, int sortingType, int curriculumId, int membersType, int dueDate, boolean completed, String language, int tpGroupId, int reload, DetailCallback<CurriculumDetailResult, Object> listener) {
        this.fragment = fragment;
        this.academyId = academyId;
        this.sDropDownType = sDropDownType;
        this.sDropDownAboveUnit = sDropDownAboveUnit;
        this.sDropDownUnit = sDropDownUnit;
        this.sDropDownJob = sDropDownJob;
        this.all = all;
        this.search = search;
        this.completed = completed;
        this.language = language;
        this.listener = listener;
        this.order = order;
        this.sorting = sorting;
        this.sortingType = sortingType;
        this.membersType = membersType;
        this.curriculumId = curriculumId;
        this.dueDate = dueDate;
        this.tpGroupId = tpGroupId;
        this.reload = reload;
    }


    @Override
    protected String doInBackground(String... strings) {
        // The varargs are ignored. Filter values are sent under bracketed sDropDowns keys, and
        // returnDropDowns is always true.
        String apiLink = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getCurriculum&page=dashboard";
        params.put("academyId", String.valueOf(academyId));
        params.put("membersType", String.valueOf(membersType));
        params.put("curriculumId", String.valueOf(curriculumId));
        params.put("sDropDowns[sType]", sDropDownType);
        params.put("sDropDowns[sAboveUnit]", sDropDownAboveUnit);
        params.put("sDropDowns[sUnit]", sDropDownUnit);
        params.put("sDropDowns[sJob]", sDropDownJob);
        params.put("search", search);
        params.put("order", Integer.toString(order));
        params.put("dueDate", Integer.toString(dueDate));
        params.put("sorting_type", Integer.toString(sortingType));
        params.put("sorting", sorting);
        params.put("returnDropDowns", Boolean.toString(true));
        params.put("language", language);
        params.put("tpGroupId", Integer.toString(tpGroupId));
        params.put("reload", Integer.toString(reload));
        params.put("all", String.valueOf(all));
        // Returns the raw text or null; null makes onPostExecute report an error.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), apiLink, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An exception from building the result or from onSuccess is also reported as an error.
        try {
            if (result != null) {
                listener.onSuccess(this, new CurriculumDetailResult(fragment, all, completed, result));
            } else {
                listener.onError(this, null);
            }
        } catch (Exception e) {
            listener.onError(this, null);
        }

    }

    @Override
    protected void onCancelled() {
        listener.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Signals the start on the main thread before the request, with an empty response string
        // in place of data.
        listener.onStart(new CurriculumDetailResult(fragment, all, completed, ""));
    }
}
