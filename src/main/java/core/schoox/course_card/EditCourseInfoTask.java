/*
 * Posts an edited course-info body to the course edit endpoint in the background, parses the reply
 * into a CourseInfo, and hands it to the callback on the main thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class EditCourseInfoTask extends AsyncTask<String, Void, CourseInfo> {


    private NetworkCallback callback;

    public EditCourseInfoTask(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected CourseInfo doInBackground(String... strings) {

        // The body is the first execute argument, so execute must be given at least one string.
        url = SchooxUtils.mobileApiUrl + "mobile/course_edit.php?action=edit_course_info";
        String body = strings[0];
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, body, true);
        return CourseInfo.parseFromCourseInfo(response);
    }

    String url;

    @Override
    protected void onPostExecute(CourseInfo info) {
        if (callback != null) {
            callback.onLoadFinished();
            callback.onCourseUpdated(info);
        }
    }
}
