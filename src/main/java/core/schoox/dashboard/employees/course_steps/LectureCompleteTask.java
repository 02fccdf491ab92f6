/*
 * Sends a request on a background thread to mark one lecture complete for a user, and passes the
 * parsed reply to a callback on the main thread. The list index given to the constructor is
 * carried into LectureCompleteResult so the callback knows which row the reply belongs to. A null
 * parse result, or an exception thrown inside onSuccess, becomes onError with a null argument.
 */
package core.schoox.dashboard.employees.course_steps;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class LectureCompleteTask extends AsyncTask<String, String, LectureCompleteResult> {

    private final AsyncTaskCallback<LectureCompleteResult, Object> callback;
    private int academyId, complete, courseId, lectureId, listIndex, lectureTime;
    private long userId;
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Five int parameters come first, with lectureTime before userId and listIndex after it;
     * swapping two of them still compiles, so callers must match this order.
     */
    public LectureCompleteTask(int academyId, int complete, int courseId,
                               int lectureId, int lectureTime, long userId, int listIndex, AsyncTaskCallback<LectureCompleteResult, Object> callback) {
        super();
        this.callback = callback;
        this.academyId = academyId;
        this.complete = complete;
        this.courseId = courseId;
        this.lectureId = lectureId;
        this.userId = userId;
        this.listIndex = listIndex;
        this.lectureTime = lectureTime;
    }

    @Override
    protected LectureCompleteResult doInBackground(String... params) {
        // All values are numbers, so they are appended without URL escaping.
        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=completeLectureByAdmin&page=manage&academyId=" +
                academyId + "&complete=" + complete + "&courseId=" + courseId + "&lectureId=" + lectureId + "&lectureTime=" + lectureTime + "&userId=" + userId;
        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        return LectureCompleteResult.parse(response, listIndex);
    }

    @Override
    protected void onPostExecute(LectureCompleteResult data) {
        super.onPostExecute(data);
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

}
