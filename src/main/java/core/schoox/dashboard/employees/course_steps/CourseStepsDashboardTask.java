/*
 * Fetches the course-steps dashboard for one academy, course and user on a background thread and
 * hands the parsed CourseSteps to a callback on the main thread. doInBackground builds the URL,
 * calls ApiClient and passes the response text to CourseSteps.fromJson.
 */
package core.schoox.dashboard.employees.course_steps;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class CourseStepsDashboardTask extends AsyncTask<String, String, CourseSteps> {

    private final AsyncTaskCallback<CourseSteps, Object> callback;
    private int acadId, courseId;
    private long userId;
    private HashMap<String, String> headers = new HashMap<>();

    public CourseStepsDashboardTask(int acadId, long userId, int courseId,
                                    AsyncTaskCallback<CourseSteps, Object> callback) {
        super();
        this.callback = callback;
        this.acadId = acadId;
        this.courseId = courseId;
        this.userId = userId;
    }

    @Override
    protected CourseSteps doInBackground(String... params) {
        // The three ids are numbers, so they go into the query string without escaping: acadId 12,
        // courseId 7 and userId 900 end the URL with "&acadId=12&courseId=7&userId=900".
        String url = SchooxUtils.mobileApiUrl + "mobile/dashboard.php?action=get_course_steps_dashboard&acadId=" + acadId + "&courseId=" + courseId + "&userId=" + userId;
        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        return CourseSteps.fromJson(response);
    }

    @Override
    protected void onPostExecute(CourseSteps data) {
        super.onPostExecute(data);
        // A null result goes to onError, and an exception thrown inside onSuccess is also routed
        // to onError with a null argument.
        try {
            if (data != null)
                callback.onSuccess(this, data);
            else
                callback.onError(this, null);
        } catch (Exception e) {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        this.callback.onStarted(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
