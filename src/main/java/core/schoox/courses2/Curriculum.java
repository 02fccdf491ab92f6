/*
 * Holds one curriculum parsed from a server JSON object, including the optional nested progress,
 * category, academy and instructor objects. fromJson gives every field a default when its key is
 * missing. The list screen later changes enrolled, flagged and progress either in place or on
 * clones. Equality and hashing use only the id, so two objects with the same id but different
 * enrollment are treated as equal.
 */
package core.schoox.courses2;

import core.schoox.Course;
import core.schoox.course_card.SelectionItem;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so it can be stored inside the list state and deep-copied with
 * SerializationUtils.clone.
 */
public class Curriculum implements Serializable {
    private long curriculumId;
    private String title;
    private String description;
    private String image;
    private long dueDate;
    private int totalCourses;
    private long enrollDate;
    private boolean dueDatePassed;
    private String multiSettings;
    private long creationDate;
    private boolean mandatory;
    private boolean enrolled;
    private int totalTime;
    private double progress;
    private boolean isPublic;
    private boolean required;
    private int categoryId;
    private String categoryName;
    private long academyId;
    private String academyName;
    private long instructorId;
    private String instructorName;
    /**
     * Both lists start empty, and fromJson does not fill them.
     */
    private ArrayList<Course> tagList = new ArrayList<>();
    private ArrayList<SelectionItem> courseCards = new ArrayList<>();
    /**
     * Not read from JSON. It is set when enroll is tapped and cleared when enrollment fails.
     */
    private boolean flagged;

    public static Curriculum fromJson(JSONObject jsonObject) {
        Curriculum curriculum = new Curriculum();
        // The id is read as an int and then widened to long, and a missing id becomes 0.
        // creationDate is read the same way below.
        curriculum.curriculumId = jsonObject.optInt("id", 0);
        curriculum.title = jsonObject.optString("title", "");
        curriculum.description = jsonObject.optString("description", "");
        curriculum.image = jsonObject.optString("image", "");
        curriculum.dueDate = jsonObject.optLong("dueDate", 0L);
        curriculum.totalCourses = jsonObject.optInt("totalCourses", 0);
        curriculum.enrollDate = jsonObject.optLong("enrollDate", 0L);
        curriculum.multiSettings = jsonObject.optString("multiSettings", "");
        curriculum.creationDate = jsonObject.optInt("creationDate", 0);
        curriculum.mandatory = jsonObject.optBoolean("mandatory", false);
        curriculum.enrolled = jsonObject.optBoolean("enrolled", false);
        JSONObject progress = jsonObject.optJSONObject("progressInfo");
        if (progress != null) {
            curriculum.totalTime = progress.optInt("total_time", 0);
            // Progress stays 0 when progressInfo or its progress key is missing.
            curriculum.progress = progress.optDouble("progress", 0L);
            try {
                // A complete_by_admin value above 1 forces progress to 100 whatever was reported:
                // 2 gives 100, while 1 keeps the reported value. A non-numeric value is logged and
                // ignored.
                if (progress.has("complete_by_admin") && progress.getDouble("complete_by_admin") > 1) {
                    curriculum.progress = 100;
                }
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
        }
        curriculum.isPublic = jsonObject.optBoolean("public", false);
        curriculum.dueDatePassed = jsonObject.optBoolean("dueDatePassed", false);
        curriculum.required = jsonObject.optBoolean("required", false);
        JSONObject category = jsonObject.optJSONObject("category");
        // Without a category object, categoryId stays 0 and categoryName stays null rather than an
        // empty string. The same holds for academy and instructor below.
        if (category != null) {
            curriculum.categoryId = category.optInt("id", 0);
            curriculum.categoryName = category.optString("name", "");
        }
        JSONObject academy = jsonObject.optJSONObject("academy");
        if (academy != null) {
            curriculum.academyId = academy.optInt("id", 0);
            curriculum.academyName = academy.optString("name", "");
        }
        JSONObject instructor = jsonObject.optJSONObject("instructor");
        if (instructor != null) {
            curriculum.instructorId = instructor.optLong("id", 0);
            curriculum.instructorName = instructor.optString("name", "");
        }
        return curriculum;
    }

    public long getAcademyId() {
        return academyId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public long getDueDate() {
        return dueDate;
    }

    public long getId() {
        return curriculumId;
    }

    public String getImage() {
        return image;
    }

    public long getInstructorId() {
        return instructorId;
    }

    public String getInstructorName() {
        return instructorName;
    }

    /**
     * Only the id decides equality. Because the exact class is compared, an instance of a subclass
     * never equals a Curriculum.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Curriculum.class != o.getClass()) return false;
        Curriculum that = (Curriculum) o;
        return curriculumId == that.curriculumId;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Hashes the id alone, which keeps hashing consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(curriculumId);
    }

    public double getProgress() {
        return progress;
    }

    public boolean isDueDatePassed() {
        return dueDatePassed;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isRequired() {
        return required;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Stored as a double; the progress broadcast supplies a float, which is widened at the call.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }
}
