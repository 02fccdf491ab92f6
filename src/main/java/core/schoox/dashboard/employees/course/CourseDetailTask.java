/*
 * Fetches the detail of one course for the dashboard in the background and reports it through a
 * CourseDetailCallback. onPreExecute runs first on the UI thread and hands the callback a
 * CourseDetail built from an empty response. doInBackground posts the filters, sorting and search
 * to the getCourse action and returns the raw response text. onPostExecute then builds the real
 * CourseDetail from that text on the UI thread. The fragment, all and isDetailed values are passed
 * unchanged into both CourseDetail instances.
 */
package core.schoox.dashboard.employees.course;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

public class CourseDetailTask extends AsyncTask<String, String, String> {

    /**
     * Filled inside doInBackground; an AsyncTask instance can execute only once, so the map never
     * carries values from an earlier request.
     */
    HashMap<String, String> params = new HashMap<>();
    private final CourseDetailCallback<CourseDetail, Object> callback;
    private final boolean isDetailed;
    private final String unitId;
    private final String jobId;
    private final int academyId;
    private final String search;
    private final CourseMembersFragment fragment;
    private final int courseId;
    private final int membersType;
    private final int sortingType;
    private final String sorting;
    private final String typeId;
    private final String aboveUnitId;
    private final int all;
    private final int order;
    private final int dueDate;


    /**
     * Only stores its arguments; all request work happens in the AsyncTask lifecycle methods.
     */
    public CourseDetailTask(CourseMembersFragment fragment, int academyId, String unitId, String jobId, int all, String search, int order, String sorting, int sortingType, int courseId, int membersType, int dueDate, boolean isDetailed, String typeId, String aboveUnitId, CourseDetailCallback<CourseDetail, Object> callback) {
        this.fragment = fragment;
        this.academyId = academyId;
        this.unitId = unitId;
        this.jobId = jobId;
        this.typeId = typeId;
        this.aboveUnitId = aboveUnitId;
        this.all = all;
        this.isDetailed = isDetailed;
        this.callback = callback;
        this.search = search;
        this.order = order;
        this.sorting = sorting;
        this.sortingType = sortingType;
        this.courseId = courseId;
        this.membersType = membersType;
        this.dueDate = dueDate;
    }

    @Override
    protected String doInBackground(String... strings) {
        // academyId, courseId and membersType travel in the query string, while the remaining
        // filters go into the POST parameters below.
        String getUrl = SchooxUtils.mobileApiUrl +
                "academies/panel/organize/actions.php?academyId="
                + academyId + "&action=getCourse&courseId="
                + courseId
                + "&membersType="
                + membersType
                + "&page=dashboard";
        params.put("sDropDowns[sType]", typeId);
        params.put("sDropDowns[sAboveUnit]", aboveUnitId);
        params.put("sDropDowns[sUnit]",unitId);
        params.put("sDropDowns[sJob]",jobId);

        params.put("search", search);
        params.put("order",Integer.toString(order));
        params.put("dueDate", Integer.toString(dueDate));
        params.put("sorting_type",Integer.toString(sortingType));
        params.put("sorting",sorting);
        params.put("returnDropDowns", Boolean.toString(true));

        params.put("all", String.valueOf(all));


        // Returns the response body as text; a null result is reported as an error in
        // onPostExecute.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), getUrl, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String dashboardResponse) {
        super.onPostExecute(dashboardResponse);
        // Parsing happens here on the UI thread inside the CourseDetail constructor; any exception
        // it throws is reported through onError with a null error instead of crashing.
        try {
            if (dashboardResponse != null)

                callback.onSuccess(this, new CourseDetail(fragment, all, isDetailed, dashboardResponse));
            else {
                callback.onError(this, null);
            }
        } catch (Exception ignored) {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task has been cancelled, so a
        // cancelled request never reaches onSuccess or onError.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The placeholder is built from an empty response but with the same fragment, all and
        // isDetailed values as the final result.
        callback.onLoading(new CourseDetail(fragment, all, isDetailed, ""));
    }
}
