package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * Posts the new course's info body given as the first execute argument and hands the created
 * course, parsed from the reply, to the callback's onCourseLoaded (null on failure).
 */
class CreateCourseTask extends AsyncTask<String, Void, CourseInfo> {

    private NetworkCallback callback;

    public CreateCourseTask(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected CourseInfo doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "mobile/course_edit.php?action=create_course";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, strings[0], true);
        return CourseInfo.parseFromCourseInfo(response);
    }

    @Override
    protected void onPostExecute(CourseInfo info) {
        if (callback != null) {
            callback.onLoadFinished();
            callback.onCourseLoaded(info);
        }
    }
}
