/*
 * Turns a JSON array of course objects into CurriculumCourse values. parseCourseList walks the
 * array and turns each element back into text for parseCourse, which copies only the keys that are
 * present. An element that fails to parse is dropped on its own, while an array that cannot be
 * read at all gives an empty list. CurriculumSection calls parseCourseList to fill each section's
 * course list.
 */
package core.schoox.dashboard.employees.curricula_steps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumCourse implements Serializable {

    private int courseId;
    private String name;
    private String time;
    private int progress;
    private boolean byAdmin;
    private boolean asEquivalent;
    /**
     * Read from the snake_case key complete_by_admin_as_maintain_progress, unlike the camelCase
     * keys byAdmin and asEquivalent.
     */
    private boolean completeByAdminAsMaintainProgress;

    /**
     * Returns null for null input or for any exception, including text that is not a JSON object.
     * Absent keys leave the field defaults (0, null, false), and an id or progress that is present
     * but not numeric becomes 0 through optInt.
     */
    private static CurriculumCourse parseCourse(String coursejson) {
        CurriculumCourse curr_course = new CurriculumCourse();
        if (coursejson == null)
            return null;
        try {
            JSONObject course = new JSONObject(coursejson);
            if (course.has("id"))
                curr_course.setCourseId(course.optInt("id"));
            if (course.has("name"))
                curr_course.setName(course.optString("name"));
            if (course.has("progress"))
                curr_course.setProgress(course.optInt("progress"));
            if (course.has("time"))
                curr_course.setTime(course.optString("time"));
            if (course.has("byAdmin"))
                curr_course.setByAdmin(course.optBoolean("byAdmin"));
            if (course.has("asEquivalent"))
                curr_course.setAsEquivalent(course.optBoolean("asEquivalent"));
            if (course.has("complete_by_admin_as_maintain_progress"))
                curr_course.setCompleteByAdminAsMaintainProgress(course.optBoolean("complete_by_admin_as_maintain_progress"));
            return curr_course;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each element is turned back into text with toString before parsing, so a non-object element
     * such as a number or JSON null makes parseCourse fail, and that element is skipped. Example:
     * [{"id":3},"x",{"id":5}] gives two courses with ids 3 and 5. A JSONException while reading
     * the array gives a new empty list rather than null.
     */
    public static List<CurriculumCourse> parseCourseList(String json) {
        List<CurriculumCourse> courses = new ArrayList<>();
        try {
            JSONArray objects = new JSONArray(json);
            for (int i = 0; i < objects.length(); i++) {
                CurriculumCourse course = parseCourse(objects.get(i).toString());
                if (course != null) {
                    courses.add(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            courses = new ArrayList<>();
        }
        return courses;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public String getTime() {
        return time;
    }

    public boolean isAsEquivalent() {
        return asEquivalent;
    }

    public boolean isByAdmin() {
        return byAdmin;
    }

    public void setAsEquivalent(boolean asEquivalent) {
        this.asEquivalent = asEquivalent;
    }

    public void setByAdmin(boolean byAdmin) {
        this.byAdmin = byAdmin;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress) {
        this.completeByAdminAsMaintainProgress = completeByAdminAsMaintainProgress;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Debug text that includes completeByAdminAsMaintainProgress, which has no getter.
     */
    @Override
    public String toString() {
        return "S_Course{" +
                "id=" + courseId +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", progress=" + progress +
                ", byAdmin=" + byAdmin +
                ", asEquivalent=" + asEquivalent +
                ", complete_by_admin_as_maintain_progress=" + completeByAdminAsMaintainProgress +
                '}';
    }
}
