package core.schoox.dashboard.employees.member.career_path;

import core.schoox.dashboard.employees.member.course.CourseItem;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One page of the courses of a member's career path (job): the courses, the member's progress in
 * the job, and the offset the page was asked from (set by the loader).
 */
public class CareerPathCoursesResponse {

    private int count;
    private int status;
    private double progress;
    private String jobTitle;
    private List<CourseItem> courses = new ArrayList<>();

    /**
     * Reads "status", the job fields of "data" and the courses ("data" / "courses" / "list").
     * Returns null for a reply that is not a JSON object.
     */
    public static CareerPathCoursesResponse fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            CareerPathCoursesResponse response = new CareerPathCoursesResponse();
            response.setStatus(root.optInt("status"));
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                response.setProgress(data.optDouble("progress", 0));
                if (data.has("title"))
                    response.setJobTitle(data.optString("title"));
            }
            response.setCourses(CourseItem.parseList(json));
            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /** The offset of the request this page answers. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public List<CourseItem> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseItem> courses) {
        this.courses = courses;
    }
}
