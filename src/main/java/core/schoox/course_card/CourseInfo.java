/*
 * Holds a course's details read from a JSON response, and can be serialized. parse reads a flat
 * course object. parseFromCourseInfo reads a response that wraps that object under "courseInfo"
 * and hands the inner object to parse. Missing keys leave defaults: the opt calls give 0, false or
 * an empty string, and the nested category objects and the compliance flags are written only when
 * present. Everything else is plain setters and getters over the fields.
 */
package core.schoox.course_card;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfo implements Serializable {

    private int id;
    private String title;
    private String description;
    /**
     * The category pair comes from the nested "category" object. Both values stay 0 and null when
     * that object is absent.
     */
    private int categoryId;
    private String categoryName;
    private String language;
    /**
     * Filled from the nested "academyCategory" object; left at 0 and null when it is absent.
     */
    private int academyCategoryId;
    private String academyCategoryName;
    private String level;
    private long academyId;
    /**
     * Integer values stored as the JSON gives them; a missing key gives 0.
     */
    private int expirationMonths;
    private int complianceCourse;
    private int courseRating;
    private int courseDiscussions;
    private String licenceLink;
    private int copyright;
    private int licence2;
    private int licence;
    /**
     * These two stay false unless the JSON has their key, because parse checks has before reading
     * them.
     */
    private boolean complianceVisible;
    private boolean complianceDefault;
    /**
     * Read from the JSON key academyHasCourseDiscussionBoards, which gives false when missing.
     */
    private boolean academyHasDiscussions;

    /**
     * Returns null for null input, an "error" key that isn't empty, or JSON that is malformed.
     */
    public static CourseInfo parse(String json) {
        if (json == null) {
            return null;
        }

        CourseInfo courseData = null;

        try {
            // The object is created before parsing starts, so the catch sets it back to null to
            // signal failure.
            courseData = new CourseInfo();
            JSONObject courseInfoJson = new JSONObject(json);

            // optString gives an empty string for a missing key, so only a non-empty error value
            // rejects the response.
            String error = courseInfoJson.optString("error");

            if (error != null && !error.equals(""))
                return null;

            courseData.setId(courseInfoJson.optInt("id"));
            courseData.setTitle(courseInfoJson.optString("title"));
            courseData.setDescription(courseInfoJson.optString("description"));

            // optJSONObject returns null when the key is missing or is not an object, and then the
            // category pair is skipped.
            JSONObject category = courseInfoJson.optJSONObject("category");

            if (category != null) {
                courseData.setCategoryId(category.optInt("id"));
                courseData.setCategoryName(category.optString("name"));
            }

            courseData.setLanguage(courseInfoJson.optString("language"));

            JSONObject academyCategory = courseInfoJson.optJSONObject("academyCategory");

            if (academyCategory != null) {
                courseData.setAcademyCategoryId(academyCategory.optInt("id"));
                courseData.setAcademyCategoryName(academyCategory.optString("name"));
            }

            // Guarded by has, so a missing key leaves the field at its default instead of writing
            // false explicitly.
            if (courseInfoJson.has("isComplianceCourseVisible"))
                courseData.setComplianceCourseVisible(courseInfoJson.optBoolean("isComplianceCourseVisible"));

            if (courseInfoJson.has("complianceCourseDefaultValue"))
                courseData.setComplianceCourseDefaultValue(courseInfoJson.optBoolean("complianceCourseDefaultValue"));

            courseData.setLevel(courseInfoJson.optString("level"));
            courseData.setAcademyId(courseInfoJson.optLong("academyId"));
            courseData.setExpirationMonths(courseInfoJson.optInt("expirationMonths"));
            courseData.setComplianceCourse(courseInfoJson.optInt("complianceCourse"));
            courseData.setCourseRating(courseInfoJson.optInt("courseRating"));
            courseData.setCourseDiscussions(courseInfoJson.optInt("courseDiscussions"));
            // The JSON key is all lower case: "licencelink".
            courseData.setLicenceLink(courseInfoJson.optString("licencelink"));
            courseData.setCopyright(courseInfoJson.optInt("copyright"));
            courseData.setLicence(courseInfoJson.optInt("licence"));
            courseData.setLicence2(courseInfoJson.optInt("licence2"));

            courseData.setAcademyHasCourseDiscussionBoards(courseInfoJson.optBoolean("academyHasCourseDiscussionBoards"));

        } catch (JSONException e) {
            e.printStackTrace();
            courseData = null;
        }

        return courseData;
    }

    /**
     * Returns null for null input, a non-empty "error" value, or malformed JSON, the same as
     * parse. When there is no "courseInfo" object, it returns the new instance with every field at
     * its default rather than null. When the object exists, it is turned back into text and
     * parsed, so an "error" key inside it also yields null.
     */
    public static CourseInfo parseFromCourseInfo(String json) {

        if (json == null) {
            return null;
        }

        try {
            CourseInfo course = new CourseInfo();
            JSONObject jsonResponse = new JSONObject(json);
            String error = jsonResponse.optString("error");

            if (error != null && !error.equals(""))
                return null;

            JSONObject cj = jsonResponse.optJSONObject("courseInfo");

            if (cj != null) {
                course = parse(cj.toString());
            }

            return course;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setAcademyCategoryId(int academyCategoryId) {
        this.academyCategoryId = academyCategoryId;
    }

    public void setAcademyCategoryName(String academyCategoryName) {
        this.academyCategoryName = academyCategoryName;
    }

    /**
     * Stored in academyHasDiscussions and read back through isAcademyHasCourseDiscussionBoards.
     */
    public void setAcademyHasCourseDiscussionBoards(boolean academyHasCourseDiscussionBoards) {
        this.academyHasDiscussions = academyHasCourseDiscussionBoards;
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setComplianceCourse(int complianceCourse) {
        this.complianceCourse = complianceCourse;
    }

    /**
     * Stored in complianceDefault and read back through isComplianceCourseDefault.
     */
    public void setComplianceCourseDefaultValue(boolean complianceCourseDefaultValue) {
        this.complianceDefault = complianceCourseDefaultValue;
    }

    /**
     * Stored in complianceVisible and read back through isComplianceCourseVisible.
     */
    public void setComplianceCourseVisible(boolean complianceCourseVisible) {
        this.complianceVisible = complianceCourseVisible;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public void setCourseDiscussions(int courseDiscussions) {
        this.courseDiscussions = courseDiscussions;
    }

    public void setCourseRating(int courseRating) {
        this.courseRating = courseRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpirationMonths(int expirationMonths) {
        this.expirationMonths = expirationMonths;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLicence(int licence) {
        this.licence = licence;
    }

    public void setLicence2(int licence2) {
        this.licence2 = licence2;
    }

    /**
     * Holds the value parse read from the lower-case "licencelink" key.
     */
    public void setLicenceLink(String licencelink) {
        this.licenceLink = licencelink;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public boolean isAcademyHasCourseDiscussionBoards() {
        return academyHasDiscussions;
    }

    public int getAcademyCategoryId() {
        return academyCategoryId;
    }

    public String getAcademyCategoryName() {
        return academyCategoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getComplianceCourse() {
        return complianceCourse;
    }

    public int getCopyright() {
        return copyright;
    }

    public int getCourseDiscussions() {
        return courseDiscussions;
    }

    public int getCourseRating() {
        return courseRating;
    }

    public String getDescription() {
        return description;
    }

    public int getExpirationMonths() {
        return expirationMonths;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getLevel() {
        return level;
    }

    public int getLicence() {
        return licence;
    }

    public int getLicence2() {
        return licence2;
    }

    public String getLicenceLink() {
        return licenceLink;
    }

    public String getTitle() {
        return title;
    }


    public boolean isComplianceCourseVisible() {
        return complianceVisible;
    }

    public boolean isComplianceCourseDefault() {
        return complianceDefault;
    }

    /**
     * Lists every field except the two compliance flags and the discussion-board flag.
     */
    @Override
    public String toString() {
        return "S_CourseInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", language='" + language + '\'' +
                ", academyCategoryId=" + academyCategoryId +
                ", acadeyCategoryName='" + academyCategoryName + '\'' +
                ", level='" + level + '\'' +
                ", academyId=" + academyId +
                ", expirationMonths=" + expirationMonths +
                ", complianceCourse=" + complianceCourse +
                ", courseRating=" + courseRating +
                ", courseDiscussions=" + courseDiscussions +
                ", licencelink='" + licenceLink + '\'' +
                ", copyright=" + copyright +
                ", licence2=" + licence2 +
                ", licence=" + licence +
                '}';
    }
}
