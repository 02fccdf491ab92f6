/*
 * Holds a course's overview (its id, title, about text and bullet points), read by fromJson from
 * the text of a JSON object.
 */
package core.schoox.course_card;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseOverview implements Serializable {

    private int id;
    private String title;
    private String about;
    /**
     * Starts empty and is never replaced, so callers can append to the list that getBullets
     * returns, as fromJson does.
     */
    ArrayList<String> bullets = new ArrayList<>();

    public CourseOverview() {

    }

    /**
     * A missing id, title or about falls back to org.json's defaults, 0 or an empty string, and a
     * missing bullets array leaves the list empty. Text that is not a JSON object makes the method
     * print the stack trace and return null.
     */
    public static CourseOverview fromJson(String response) {
        try {
            JSONObject jCourseOverview = new JSONObject(response);

            CourseOverview courseOverview = new CourseOverview();
            courseOverview.setId(jCourseOverview.optInt("id"));
            courseOverview.setTitle(jCourseOverview.optString("title"));
            courseOverview.setAbout(jCourseOverview.optString("about"));
            JSONArray bullets = jCourseOverview.optJSONArray("bullets");
            if (bullets != null) {
                for (int i = 0; i < bullets.length(); i++) {
                    // Bullets keep the order of the array.
                    courseOverview.getBullets().add(bullets.getString(i));
                }
            }

            return courseOverview;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAbout() {
        return about;
    }

    public ArrayList<String> getBullets() {
        return bullets;
    }

    public String getTitle() {
        return title;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
