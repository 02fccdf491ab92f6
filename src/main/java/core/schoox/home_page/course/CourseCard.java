/*
 * Parses one course card, or a JSON array of them, into CourseCard objects that carry the name,
 * photo, owner, completion, due date, an optional continue entry and nested course items.
 * fromJsonList hands each array element to fromJson and keeps only the cards that parse. fromJson
 * in turn delegates nested objects to Contributor, Progress, ContinueInfo and CourseItem. The
 * resulting list is what CourseSection holds and CourseAdapter displays.
 */
package core.schoox.home_page.course;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.schoox.home_page.Contributor;
import core.schoox.home_page.Progress;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCard implements Serializable {

    private int courseId;
    private String name;
    private String photo;
    private String link;
    private Contributor owner;
    private double progress;
    private Progress completion;
    private boolean overdue;
    private String dueDate;
    private ContinueInfo continueInfo;
    private List<CourseItem> courses = new ArrayList<CourseItem>();

    public CourseCard() {

    }

    /**
     * Any exception during parsing is logged and turns the whole card into null. A card whose
     * "owner", "completion" or "courses" value is missing therefore fails, since optJSONObject or
     * optJSONArray returns null and the toString call on it throws.
     */
    @Nullable
    public static CourseCard fromJson(String json) {
        if (json == null) {
            return null;
        }

        CourseCard courseCard = new CourseCard();

        try {
            JSONObject jObject = new JSONObject(json);

            courseCard.setCourseId(jObject.optInt("id"));
            courseCard.setName(jObject.optString("name"));
            courseCard.setPhoto(jObject.optString("photo"));
            courseCard.setLink(jObject.optString("link"));

            // optString gives "null" for a JSON null and "" for a missing key. The first is
            // skipped, so dueDate stays null. The second is stored, and CourseAdapter then hides
            // the due row because the string is empty.
            if(jObject.optString("dueDate") != null && !jObject.optString("dueDate").equals("null")){
                courseCard.setDueDate(jObject.optString("dueDate"));
            }

            courseCard.setOwner(Contributor.parse(jObject.optJSONObject("owner").toString()));
            // Progress defaults to "0" when absent, but a non-numeric value makes parseDouble
            // throw and the card is dropped.
            courseCard.setProgress(Double.parseDouble(jObject.optString("progress", "0")));
            courseCard.setCompletion(Progress.parse(jObject.optJSONObject("completion").toString()));
            // The continue entry is optional and is parsed only when the key exists; otherwise
            // continueInfo stays null.
            if(jObject.has("continue")){
                courseCard.setContinueInfo(ContinueInfo.fromJson(jObject.optJSONObject("continue").toString()));
            }
            courseCard.setCourses(CourseItem.fromJsonList(jObject.optJSONArray("courses").toString()));

            courseCard.setOverdue(jObject.optBoolean("isOverdue", false));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return courseCard;
    }

    /**
     * Elements that fail in fromJson are skipped, so three elements with one bad card yield a list
     * of two. Text that is not a JSON array is logged and yields an empty list.
     */
    @NonNull
    public static List<CourseCard> fromJsonList(String json) {
        List<CourseCard> courseCards = new ArrayList<CourseCard>();

        try {

            JSONArray jArray = new JSONArray(json);

            for(int i = 0; i < jArray.length(); i++){
                CourseCard course = CourseCard.fromJson(jArray.get(i).toString());
                if(course != null){
                    courseCards.add(course);
                }
            }

        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<CourseCard>();
        }

        return courseCards;
    }

    public Progress getCompletion() {
        return completion;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setCompletion(Progress completion) {
        this.completion = completion;
    }

    public void setCourses(List<CourseItem> courses) {
        this.courses = courses;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setOwner(Contributor owner) {
        this.owner = owner;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setContinueInfo(ContinueInfo continueInfo) {
        this.continueInfo = continueInfo;
    }
}
