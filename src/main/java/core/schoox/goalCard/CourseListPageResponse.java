/*
 * Parses one page of catalog courses: a total "count" plus the "courses" array, with each item
 * built by CourseLink.fromCatalogJson. Any error is logged and null is returned instead of a
 * response.
 */
package core.schoox.goalCard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.goalListing.CourseLink;
import core.schoox.utils.SchooxUtils;

public class CourseListPageResponse implements Serializable {

    private int count;
    private ArrayList<CourseLink> courses;

    public static CourseListPageResponse fromJson(String jsonString) {
        CourseListPageResponse response = new CourseListPageResponse();
        try {
            JSONObject rootJson = new JSONObject(jsonString);
            // The count is the total reported by the server, not the size of this page; it
            // defaults to 0 when absent.
            response.setCount(rootJson.optInt("count", 0));

            JSONArray coursesJsonArray = rootJson.getJSONArray("courses");
            ArrayList<CourseLink> courses = new ArrayList<>();
            if (coursesJsonArray != null && coursesJsonArray.length() > 0) {
                for (int i = 0; i < coursesJsonArray.length(); i++) {
                    courses.add(CourseLink.fromCatalogJson(coursesJsonArray.getJSONObject(i)));
                }
            }

            response.setCourses(courses);

            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public int getCount() {
        return count;
    }

    public ArrayList<CourseLink> getCourses() {
        return courses;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCourses(ArrayList<CourseLink> courses) {
        this.courses = courses;
    }

    /**
     * Returns the same value as getCount, the reported total.
     */
    public int getTotalCount() {
        return getCount();
    }
}
