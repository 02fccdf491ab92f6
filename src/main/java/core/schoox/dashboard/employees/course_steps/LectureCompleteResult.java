/*
 * Holds the server's reply to marking a lecture complete, together with the list position the
 * caller passed in, so the reply can be matched to the row it came from. parse fills status,
 * message and the progress values from JSON and then attaches that index.
 */
package core.schoox.dashboard.employees.course_steps;

import org.json.JSONException;
import org.json.JSONObject;

public class LectureCompleteResult {
    private int status, progressTP, index;
    private String message, progressCourse, progressLecture;


    /**
     * The index is not in the JSON; it is copied from the argument. For parse of {"status":1} with
     * index 3, getIndex gives 3 and both progress getters give null.
     */
    public static LectureCompleteResult parse(String jsonString, int index) {

        LectureCompleteResult result = new LectureCompleteResult();
        // Null input returns null, and the given index is lost with it.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("status"))
                result.setStatus(jsonObject.optInt("status"));
            if (jsonObject.has("message") && jsonObject.optString("message") != null)
                result.setMessage(jsonObject.optString("message"));
            if (jsonObject.has("progressLecture") && jsonObject.optString("progressLecture") != null)
                result.setProgressLecture(jsonObject.optString("progressLecture"));
            if (jsonObject.has("progressCourse") && jsonObject.optString("progressCourse") != null)
                result.setProgressCourse(jsonObject.optString("progressCourse"));
            // Read with optInt, so a missing or non-numeric "progressTP" leaves 0.
            if (jsonObject.has("progressTP"))
                result.setProgressTP(jsonObject.optInt("progressTP"));
            result.setIndex(index);

            return result;

        } catch (JSONException e) {
            // Malformed text yields null, so the task reports an error instead of a result
            // carrying the index.
            e.printStackTrace();
            return null;
        }

    }

    public int getIndex() {
        return index;
    }

    public String getProgressCourse() {
        return progressCourse;
    }

    public String getProgressLecture() {
        return progressLecture;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setProgressCourse(String progressCourse) {
        this.progressCourse = progressCourse;
    }

    public void setProgressLecture(String progressLecture) {
        this.progressLecture = progressLecture;
    }

    public void setProgressTP(int progressTP) {
        this.progressTP = progressTP;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
