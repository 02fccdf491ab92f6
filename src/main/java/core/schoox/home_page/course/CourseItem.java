/*
 * Parses the nested course entries of a course card from JSON, either one object or a whole array,
 * in the same way as CourseCard but with completion kept as a plain string. CourseCard.fromJson
 * calls fromJsonList with its "courses" array and stores the returned list.
 */
package core.schoox.home_page.course;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem implements Serializable {

    private int courseId;
    private String label;
    private String name;
    private String photo;
    private String link;
    private String completion;

    public CourseItem() {

    }

    /**
     * Null input, or text that is not a JSON object, gives null after logging. Missing keys give
     * courseId 0 and empty strings rather than failing.
     */
    public static CourseItem fromJson(String json) {
        if (json == null) {
            return null;
        }

        CourseItem courseItem = new CourseItem();

        try {
            JSONObject jObject = new JSONObject(json);

            courseItem.setCourseId(jObject.optInt("id"));
            courseItem.setName(jObject.optString("name"));
            courseItem.setPhoto(jObject.optString("photo"));
            courseItem.setLink(jObject.optString("link"));
            courseItem.setLabel(jObject.optString("label"));
            courseItem.setCompletion(jObject.optString("completion"));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return courseItem;
    }

    /**
     * Items that parse to null are left out, and an unparsable array is logged and gives a new
     * empty list rather than null.
     */
    public static List<CourseItem> fromJsonList(String json) {
        List<CourseItem> courses = new ArrayList<CourseItem>();

        try {

            JSONArray jArray = new JSONArray(json);

            for(int i = 0; i < jArray.length(); i++){
                CourseItem course = CourseItem.fromJson(jArray.get(i).toString());
                if(course != null){
                    courses.add(course);
                }
            }

        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<CourseItem>();
        }

        return courses;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
