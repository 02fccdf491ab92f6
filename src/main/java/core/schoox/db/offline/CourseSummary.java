package core.schoox.db.offline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course-level totals parsed from JSON. All fields are final and set once.
 */
public class CourseSummary {
    public final long courseId;
    public final double courseProgress;
    public final boolean hasCertifications;
    public final boolean retake;
    public final String courseTotalTime;
    public final int completedProgress;

    public CourseSummary(long courseId,
                         double courseProgress,
                         boolean hasCertifications,
                         boolean retake,
                         String courseTotalTime,
                         int completedProgress) {
        this.courseId = courseId;
        this.courseProgress = courseProgress;
        this.hasCertifications = hasCertifications;
        this.retake = retake;
        this.courseTotalTime = courseTotalTime;
        this.completedProgress = completedProgress;
    }

    /**
     * Every key is required. getLong, getDouble, getBoolean and getString throw JSONException if a
     * key is missing or cannot be coerced, so a partial object yields no summary. Only
     * completedProgress is optional and reads 0 when absent.
     */
    public static CourseSummary fromJson(JSONObject json) throws JSONException {
        return new CourseSummary(
                json.getLong("courseId"),
                json.getDouble("courseProgress"),
                json.getBoolean("hasCertifications"),
                json.getBoolean("retake"),
                json.getString("courseTotalTime"),
                json.optInt("completedProgress", 0)
        );
    }
}
