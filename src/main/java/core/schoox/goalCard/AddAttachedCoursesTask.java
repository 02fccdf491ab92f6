/*
 * Sends a goal's list of attached course ids to the mobile API on a background thread and hands
 * the parsed reply to the caller through a LiveData. The constructor stores the target LiveData,
 * the goal id and the courses. doInBackground builds the POST parameters and makes the request.
 * Then onPostExecute posts the result, or onCancelled posts null.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.goalListing.CourseLink;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddAttachedCoursesTask extends AsyncTask<String, String, CourseListResponse> {

    ArrayList<CourseLink> courses;
    private MutableLiveData<CourseListResponse> callback;
    private HashMap<String, String> params = new HashMap<>();
    private long goalId;
    public AddAttachedCoursesTask(MutableLiveData<CourseListResponse> callback, long goalId, ArrayList<CourseLink> courses) {
        this.callback = callback;
        this.goalId = goalId;
        this.courses = courses;
    }

    @Override
    protected CourseListResponse doInBackground(String... strings) {
        CourseListResponse response = null;
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            String url = SchooxUtils.mobileApiUrl + "ajax/goals/actions.php?";
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));
            params.put("action", "addAttachedCourses");
            params.put("page", "dashboard");

            // Each course becomes an indexed key in list order; for example, two courses give
            // courseIds[0] and courseIds[1].
            for(int i = 0 ; i < courses.size() ; i++) {
                params.put("courseIds["+i+"]",courses.get(i).getCourseId());
            }

            String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            // A null or empty reply leaves response null, which observers receive just as they
            // would a cancelled run.
            if (result != null && !result.equalsIgnoreCase("")) {
                response = CourseListResponse.fromJson(result);
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(CourseListResponse response) {
        super.onPostExecute(response);
        callback.postValue(response);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }
}
