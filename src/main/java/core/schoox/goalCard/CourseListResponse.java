/*
 * Parses a course list reply: "status" and "message" at the top level and the courses under
 * data.courses. Each course is built with CourseLink.fromJson rather than the catalog parser used
 * for paged results. On any error the whole response becomes null.
 */
package core.schoox.goalCard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.goalListing.CourseLink;
import core.schoox.utils.SchooxUtils;

public class CourseListResponse implements Serializable {

    private int status;
    private String message;
    private ArrayList<CourseLink> courses;

    public static CourseListResponse fromJson(String jsonString) {
        CourseListResponse response = new CourseListResponse();
        try {
            JSONObject rootJson = new JSONObject(jsonString);
            // A missing status reads as 0 and a missing message as an empty string.
            response.setStatus(rootJson.optInt("status", 0));
            response.setMessage(rootJson.optString("message", ""));

            ArrayList<CourseLink> courses = new ArrayList<>();

            // Both "data" and its "courses" array are required; if either is absent, getJSONObject
            // or getJSONArray throws and null is returned.
            JSONArray coursesJsonArray = rootJson.getJSONObject("data").getJSONArray("courses");

            if (coursesJsonArray != null) {
                for (int i = 0; i < coursesJsonArray.length(); i++) {
                    courses.add(CourseLink.fromJson(coursesJsonArray.getJSONObject(i)));
                }
            }

            response.setCourses(courses);

            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ArrayList<CourseLink> getCourses() {
        return courses;
    }

    public int getStatus() {
        return status;
    }

    public void setCourses(ArrayList<CourseLink> courses) {
        this.courses = courses;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
