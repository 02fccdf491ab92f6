/*
 * Builds a course status snapshot for one member from a flat JSON response. The status, message,
 * retake and certify flags and progress text are copied when present. The course and member ids
 * come from the caller, not from the JSON. parse returns null for null input or invalid JSON.
 */
package core.schoox.dashboard.employees.member.course;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseStatus {

    private int status;
    private String message;
    /**
     * courseId and memberId are never read from the response. parse stamps them from its
     * arguments, so the result stays tied to the request that produced it.
     */
    private int courseId;
    private int memberId;
    private boolean canSetScoreToCertify;
    private String progress;
    private boolean canRetake;

    public CourseStatus() {

    }

    public int getStatus() {
        return status;
    }

    public void setCanRetake(boolean canRetake) {
        this.canRetake = canRetake;
    }

    public void setCanSetScoreToCertify(boolean canSetScoreToCertify) {
        this.canSetScoreToCertify = canSetScoreToCertify;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Keys are read from the top level, unlike CourseActionResult, which reads a nested "data"
     * object. Absent keys leave the defaults: status 0, false flags, and null message and
     * progress. Even "{}" yields a non-null result carrying id and memberId.
     */
    public static CourseStatus parse(String result, int id, int memberId) {
        CourseStatus status = new CourseStatus();
        if (result == null) return null;
        try {
            JSONObject obj = new JSONObject(result);

            if (obj.has("status"))
                status.setStatus(obj.optInt("status"));

            if (obj.has("message") && obj.optString("message") != null)
                status.setMessage(obj.optString("message"));

            if (obj.has("can_set_score_to_certify"))
                status.setCanSetScoreToCertify(obj.optBoolean("can_set_score_to_certify"));

            if (obj.has("can_retake"))
                status.setCanRetake(obj.optBoolean("can_retake"));

            if (obj.has("progress") && obj.optString("progress") != null)
                status.setProgress(obj.optString("progress"));

            status.setCourseId(id);
            status.setMemberId(memberId);

            return status;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
