/*
 * Holds one page of dashboard courses parsed from a JSON object: the counter, the loadMore flag
 * and the courses array, which Course.listFromJson converts. fromJson returns null for null or
 * unparseable input, while a missing "courses" key leaves the list empty rather than null.
 */
package core.schoox.dashboard.employees.course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseList {
    private int counter;
    private boolean loadMore;
    private List<Course> courses = new ArrayList<>();


    public static CourseList fromJson(String teamJson) {
        CourseList list = new CourseList();
        if (teamJson == null)
            return null;

        try {
            JSONObject obj = new JSONObject(teamJson);
            if (obj.has("counter"))
                list.setCounter(obj.optInt("counter"));
            if (obj.has("loadMore"))
                list.setLoadMore(obj.optBoolean("loadMore"));
            if (obj.has("courses"))
                list.setCourses(Course.listFromJson(obj.get("courses").toString()));

        } catch (Exception e) {
            return null;
        }
        return list;
    }


    public List<Course> getCourses() {
        return courses;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
