/*
 * Requests one page of academy courses for the dashboard and delivers it through an
 * AsyncTaskCallback. onPreExecute fills the POST parameters on the UI thread. doInBackground sends
 * them to the getAcademyCourses action and parses the reply with CourseList.fromJson off the UI
 * thread. onPostExecute passes the parsed page and its start offset to onResult, or calls onError
 * when parsing gave null.
 */
package core.schoox.dashboard.employees.course;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

public class CourseListTask extends AsyncTask<String, String, CourseList> {

    /**
     * The page offset, sent as "start" and also handed back to onResult as its position argument.
     */
    private int start;
    private HashMap<String, String> params = new HashMap<>();
    private final AsyncTaskCallback<CourseList, Object> callback;
    private int academyId;
    private int membersType;
    private int sortBy;
    private int compliance;
    private String search;
    private int categoryId;
    private int complianceDashboard;



    public CourseListTask(int academyId, int category_id,int membersType, int sortBy, int compliance, int start, String search, int complianceDashboard, AsyncTaskCallback<CourseList, Object> callback) {
        this.callback = callback;
        this.academyId = academyId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.compliance = compliance;
        this.categoryId = category_id;
        this.start = start;
        this.search = search;
        this.complianceDashboard = complianceDashboard;
    }

    @Override
    protected CourseList doInBackground(String... strings) {
        String getUrl = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getAcademyCourses&page=dashboard";
        // Relies on params already being filled by onPreExecute, which AsyncTask always runs
        // before this method.
        String json = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), getUrl, 1, params, null, true);

        // A null response or text that is not a JSON object gives null here, which onPostExecute
        // turns into onError.
        return CourseList.fromJson(json);
    }

    @Override
    protected void onPostExecute(CourseList courseList) {
        super.onPostExecute(courseList);
        try {
            if (courseList != null)
                callback.onResult(this, courseList, start);
            else {
                callback.onError(this, null);

            }
        } catch (Exception ignored) {
            callback.onError(this, null);

        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported through onStart with only the task; AsyncTask then skips
        // onPostExecute, so no result or error follows.
        callback.onStart(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("academyId", Integer.toString(academyId));
        params.put("membersType", Integer.toString(membersType));
        params.put("start", Integer.toString(start));
        params.put("sortBy", Integer.toString(sortBy));
        params.put("compliance", Integer.toString(compliance));
        params.put("search", search);
        params.put("category_id", Integer.toString(categoryId));
        params.put("complianceDashboard", Integer.toString(complianceDashboard));
        // With complianceDashboard set to 1, the four drop-down filters are also sent as "0",
        // making 12 parameters instead of 8; for any other value they are not sent at all.
        if (complianceDashboard == 1) {
            params.put("sDropDowns[sType]", Integer.toString(0));
            params.put("sDropDowns[sAboveUnit]", Integer.toString(0));
            params.put("sDropDowns[sUnit]", Integer.toString(0));
            params.put("sDropDowns[sJob]", Integer.toString(0));
        }

    }


}
