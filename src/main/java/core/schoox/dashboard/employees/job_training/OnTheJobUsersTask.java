/*
 * Fetches one page of on-the-job training users for the dashboard with a POST form. The
 * constructor stores every filter. onPreExecute runs on the main thread before doInBackground and
 * copies the filters into the params map as strings. doInBackground then posts that map.
 * onPostExecute wraps a non-null response, together with the fragment, offset, reportEnabled and
 * pageSize, in a DashboardEvent and passes it to the listener's onResult. A null response or an
 * exception leads to onError, and cancellation leads to onCancel. The map is filled only in
 * onPreExecute, so the task must be started with execute.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class OnTheJobUsersTask extends AsyncTask<String, String, String> {
    private final long academyId;
    private final String aboveUnit;
    private final TaskListener<DashboardEvent, Object> callback;
    private final String filterBy;
    /**
     * This fragment is never sent to the server; it is only carried back inside the
     * DashboardEvent.
     */
    private final JobTrainingMembersFragment group;
    private final String job;
    private final int jobId;
    private final String key;
    private final int offset;
    private final String sort;
    private final String sortBy;
    private final String type;
    private final String unit;
    private final boolean reportEnabled;
    private final int dueDate;
    private final int pageSize;
    private int jobTrainingType;
    /**
     * Filled on the main thread and read on the worker thread. AsyncTask completes onPreExecute
     * before doInBackground starts.
     */
    HashMap<String, String> params = new HashMap<>();

    public OnTheJobUsersTask(JobTrainingMembersFragment group, long academyId, int jobId,
                             String type, String aboveUnit, String unit, String job, int offset, String key,
                             String sortBy, String sort, String filterBy, int dueDate, boolean reportEnabled, TaskListener<DashboardEvent, Object> callback, int pageSize, int jobTrainingType) {
        this.group = group;
        this.academyId = academyId;
        this.jobId = jobId;
        this.type = type;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.offset = offset;
        this.key = key;
        this.sortBy = sortBy;
        this.sort = sort;
        this.filterBy = filterBy;
        this.reportEnabled = reportEnabled;
        this.callback = callback;
        this.dueDate = dueDate;
        this.pageSize = pageSize;
        this.jobTrainingType = jobTrainingType;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getOnTheJobTrainingUsers&page=dashboard";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        try {
            if (data != null) {
                // offset and pageSize come from this task's own fields, so the event describes the
                // page that this request asked for.
                callback.onResult(OnTheJobUsersTask.this, new DashboardEvent(group, offset, reportEnabled, data, pageSize));
            } else {
                callback.onError(OnTheJobUsersTask.this, null);
            }
        } catch (Exception exception) {
            callback.onError(OnTheJobUsersTask.this, null);
        }

    }

    @Override
    protected void onCancelled() {
        callback.onCancel(OnTheJobUsersTask.this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // String.valueOf turns a null String into the text "null", so a null type, above-unit,
        // unit or job is sent as "null". key, sortBy, sort and filterBy are stored as given, null
        // included.
        params.put("sType", String.valueOf(type));
        params.put("sAboveUnit", String.valueOf(aboveUnit));
        params.put("sUnit", String.valueOf(unit));
        params.put("sJob", String.valueOf(job));
        params.put("acadId", String.valueOf(academyId));
        params.put("jid", String.valueOf(jobId));
        params.put("dueDate", Integer.toString(dueDate));
        params.put("key", key);
        params.put("sortBy", sortBy);
        params.put("sort", sort);
        params.put("filterBy", filterBy);
        params.put("offset", String.valueOf(offset));
        params.put("jtType", String.valueOf(jobTrainingType));
    }
}
