/*
 * Wraps one page of a dashboard course list: the parsed items, whether more pages follow (the
 * boolean more under data.courses) and the enableRetired filter flag. parse reads the paging and
 * filter values itself and hands the same response text to CourseItem.parseList for the items.
 */
package core.schoox.dashboard.employees.member.course;

import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONObject;

public class CourseListResult {
    private List<CourseItem> courses;
    private boolean hasMore;
    private boolean enableRetired;

    /**
     * The response text is parsed twice, here and inside parseList. Any exception is logged and
     * returns null, including a missing data object, courses object or more flag. A missing
     * filters object just leaves enableRetired false.
     */
    public static CourseListResult parse(String responseStr) {
        CourseListResult courseListResult = new CourseListResult();
        JSONObject coursesObj;
        try {
            JSONObject responseObj = new JSONObject(responseStr);
            JSONObject dataObj = responseObj.getJSONObject("data");
            coursesObj = dataObj.getJSONObject("courses");

            // parseList never returns null, so courses is at least an empty list once this line
            // runs.
            courseListResult.setCourses(CourseItem.parseList(responseStr));
            courseListResult.setHasMore(coursesObj.getBoolean("more"));
            if (dataObj.has("filters")) {
                JSONObject filtersObject = dataObj.getJSONObject("filters");
                courseListResult.setEnableRetired(filtersObject.optBoolean("enableRetired"));
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return courseListResult;
    }

    public List<CourseItem> getCourses() {
        return courses;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isEnableRetired() {
        return enableRetired;
    }

    public void setCourses(List<CourseItem> courses) {
        this.courses = courses;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setEnableRetired(boolean enableRetired) {
        this.enableRetired = enableRetired;
    }
}
