/*
 * Holds one page of course results parsed from a JSON response: the courses themselves and whether
 * the server reports more pages to fetch.
 */
package core.schoox.courses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePage {
    private final boolean hasMore;
    private final List<Course> courses = new ArrayList<>();

    public CoursePage(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public static CoursePage parse(JSONObject responseJson) {
        // A missing hasMoreCourses flag counts as false, and a missing courses array leaves the
        // page empty.
        CoursePage result = new CoursePage(responseJson.optBoolean("hasMoreCourses", false));


        JSONArray coursesJson = responseJson.optJSONArray("courses");

        if (coursesJson != null) {
            for (int i = 0; i < coursesJson.length(); i++) {
                Course course = Course.parseFromJson(coursesJson.optJSONObject(i));
                result.courses.add(course);
            }
        }

        return result;
    }


    public List<Course> getCourses() {
        return courses;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
