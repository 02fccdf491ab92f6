/*
 * Fetches one page of course equivalents in the background and hands the parsed response to an
 * AsyncCallback on the main thread. onPreExecute builds the GET URL from the ids and the offset,
 * and doInBackground then reads it, so the URL is only set once the task has been executed.
 */
package core.schoox.prerequisites;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class CourseEquivalentsTask extends AsyncTask<String, Void, PrerequisiteResponse> {

    private AsyncCallback<PrerequisiteResponse, Object> callback;
    private String                                      url;
    private int academyId;
    private int courseId;
    private int offset;

    public CourseEquivalentsTask(int academyId, int courseId, int offset, AsyncCallback<PrerequisiteResponse, Object> callback) {
        super();
        this.academyId = academyId;
        this.courseId = courseId;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    protected PrerequisiteResponse doInBackground(String... params) {
        // The execute arguments are ignored. parseCourses turns the GET body into a response, and
        // onPostExecute reports a null return as a failure.
        return PrerequisiteResponse.parseCourses(ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true));
    }

    @Override
    protected void onPostExecute(PrerequisiteResponse response) {
        super.onPostExecute(response);
        // An exception thrown inside the callback's onSuccess is caught here and becomes an
        // onFailure call with a null error.
        try {
            if (response != null) {
                callback.onSuccess(this, response);
            } else {
                callback.onFailure(this, null);
            }
        } catch (Exception e) {
            callback.onFailure(this, null);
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
        // The offset selects the page. For example, courseId 12, academyId 3 and offset 20 append
        // courseId=12&academyId=3&offset=20.
        url = SchooxUtils.mobileApiUrl + "academies/ajax/courseEquivalent.php?action=getCourseEquivalentsForCourseCard&page=courseEquivalent&courseId="
                + Integer.toString(courseId) + "&academyId=" + Integer.toString(academyId)
                + "&offset=" + Integer.toString(offset);
    }
}
