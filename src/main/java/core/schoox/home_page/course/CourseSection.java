/*
 * Parses the courses section of the home page: an optional "show more" link and a list of course
 * cards, which CoursesFragment displays through its state.
 */
package core.schoox.home_page.course;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseSection extends HomeSection implements Serializable {

    /**
     * Starts as an empty list, so a section parsed without a "data" array still hands the adapter
     * a list to show.
     */
    private List<CourseCard> courses = new ArrayList<CourseCard>();
    private boolean showMore = false;
    private String showMoreTitle;
    private String showMoreUrl;

    public CourseSection() {
        super();
    }

    /**
     * showMore becomes true only when "showMore" holds a JSON object, and then its title and url
     * are taken from that object. When "data" is not an array, the courses keep their empty
     * default list. Text that is not a JSON object makes the method return null.
     */
    public static CourseSection fromJson(String json) {
        if (json == null) {
            return null;
        }

        CourseSection courseSection = new CourseSection();

        try {
            JSONObject jObject = new JSONObject(json);

            if(jObject.optJSONObject("showMore") != null){
                courseSection.setShowMore(true);
                courseSection.setShowMoreTitle(jObject.optJSONObject("showMore").optString("title"));
                courseSection.setShowMoreUrl(jObject.optJSONObject("showMore").optString("url"));
            }
            if(jObject.optJSONArray("data") != null){
                courseSection.setCourses(CourseCard.fromJsonList(jObject.optJSONArray("data").toString()));
            }
        } catch (Exception e) {
            return null;
        }

        return courseSection;
    }

    public List<CourseCard> getCourses() {
        return courses;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setCourses(List<CourseCard> courses) {
        this.courses = courses;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}
