/*
 * Fetches a course from the URL given as the first execute argument, merges it with the copy
 * cached on disk under "newCourse" plus the course key, writes the result back to that cache and
 * hands it to the callback. An error field in the answer is kept and decides which callback method
 * runs; any exception ends the task with a null course.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.Course;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

class LoadCourseTask extends AsyncTask<String, Void, Course> {

    private NetworkCallback callback;
    private final int courseKey;
    private final boolean refresh;
    String url;
    String errorMessage;

    public LoadCourseTask(int courseKey, NetworkCallback callback, boolean isRefresh) {
        this.courseKey = courseKey;
        this.callback = callback;
        this.refresh = isRefresh;
    }

    @Override
    protected Course doInBackground(String... strings) {

        try {
            url = strings[0];
            final String responseText = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), strings[0], true);
            SchooxUtils.logDebug(responseText);

            JSONObject jResponse = new JSONObject(responseText);
            // The error is only recorded: parsing and caching still go on, unless they throw.
            if(jResponse.has("error")) {
                errorMessage =  jResponse.getString("error");
            }
            Course parseCourse = SchooxUtils.getApiHelper(Application_Schoox.getInstance()).parseCourse(responseText);

            // The cached copy is read even when it is not used; a missing cache skips the
            // merge below and the loaded course is saved as is.
            Course savedCourse = (Course) SchooxUtils.readObjectFromFile(Application_Schoox.getInstance(), "newCourse" + courseKey);

            // without a parent key, keep the cached course and copy the freshly loaded fields into it
            if (parseCourse.getParentKey() == 0 && savedCourse != null) {
                savedCourse.getEnrollments().clear();
                savedCourse.getEnrollments().addAll(parseCourse.getEnrollments());
                savedCourse.setPinned(parseCourse.isCertified());
                savedCourse.setScoreValue(parseCourse.getScore());
                savedCourse.setNoteValue(parseCourse.getNote());
                savedCourse.setExclusive(parseCourse.isShowRating());
                parseCourse = savedCourse;
            }
            // The cache is written after every successful parse, so the next load for this key
            // merges into what is saved here.
            SchooxUtils.writeObjectToFile(Application_Schoox.getInstance(), "newCourse" + courseKey, parseCourse);

            return parseCourse;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Course result) {
        if (callback != null) {
            // With no error field the course goes to onAccessChecked even when it is null after an
            // exception; an error field sends only its message.
            if( this.errorMessage == null){
                callback.onAccessChecked(result, refresh);
            } else {
                callback.onMessageReceived(errorMessage);
            }
        }
    }
}
