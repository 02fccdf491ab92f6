/*
 * Holds one course as read from a JSON object and turns such objects, or arrays of them, into
 * Course instances. parseFromJson reads each field with the opt* getters, so a missing key leaves
 * 0, false or an empty string instead of throwing. Nested category, academy, academyCategory and
 * instructor objects become NamedItem values and stay null when the key is absent or not an
 * object. parseList applies parseFromJson to each array element in order. The class and NamedItem
 * are Serializable so a Course can be put into a Bundle or Intent.
 */
package core.schoox.courses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course implements Serializable {
    /**
     * Stays 0 when the JSON has no "id".
     */
    private long id;
    private String title, image, couponCode;
    /**
     * hasExpired is read from JSON; restricted has no JSON key and stays false unless
     * setRestricted is called.
     */
    private boolean enrolled, hasExpired;
	private String enrollUrl, totalTime, ribbon;
    private int progress, price, steps;
    /**
     * Null when the matching nested JSON object is missing; callers must check before reading id
     * or name.
     */
    private NamedItem category, academyCategory, academy, instructor;
    private boolean showRequired, waitingEnrollApproval, restricted, archived;
    /**
     * Filled from the "dueDate2" key, not "dueDate"; 0 when absent.
     */
    private long dueDate;

    /**
     * Expects a non-null object; every scalar field is filled even when its key is missing, using
     * the opt* defaults.
     */
    public static Course parseFromJson (JSONObject json) {

        Course course = new Course();

        course.setId(json.optLong("id"));
        course.setTitle(json.optString("title"));
        course.setImage(json.optString("image"));
        course.setCouponCode(json.optString("couponCode"));
        course.setEnrolled(json.optBoolean("enrolled"));
	    course.setHasExpired(json.optBoolean("hasExpired"));
	    // The JSON key is "enrollURL", with uppercase URL, unlike the field name.
	    course.setEnrollUrl(json.optString("enrollURL"));
        course.setProgress(json.optInt("progress"));
        course.setPrice(json.optInt("price"));
        course.setShowRequired(json.optBoolean("showRequired"));
        course.setDueDate(json.optLong("dueDate2"));
        course.setTotalTime(json.optString("totalTime"));
        course.setSteps(json.optInt("steps"));
        course.setRibbon(json.optString("ribbon"));
        // These two keys carry an "is" prefix in the JSON that the setters drop; the explicit
        // false matches the default optBoolean would give anyway.
        course.setWaitingEnrollApproval(json.optBoolean("isWaitingEnrollApproval", false));
        course.setArchived(json.optBoolean("isArchived", false));

        JSONObject category = json.optJSONObject("category");
        if (category != null) {
            // Category, academy and academyCategory keep only id and name; about is left null.
            course.setCategory(new NamedItem(category.optLong("id"), category.optString("name"), null));
        }

        JSONObject academy = json.optJSONObject("academy");
        if (academy != null) {
            course.setAcademy(new NamedItem(academy.optLong("id"), academy.optString("name"), null));
        }

        JSONObject academyCategory = json.optJSONObject("academyCategory");
        if (academyCategory != null) {
            course.setAcademyCategory(new NamedItem(academyCategory.optLong("id"), academyCategory.optString("name"), null));
        }

        JSONObject instructor = json.optJSONObject("instructor");
        if (instructor != null) {
            // Only the instructor keeps "about"; it becomes an empty string when the instructor
            // object lacks it.
            course.setInstructor(new NamedItem(instructor.optLong("id"), instructor.optString("name"), instructor.optString("about")));
        }

        if (course.showRequired()){
        }

        return course;
    }

    /**
     * Result order and size match the array, so an empty array gives an empty list; each element
     * is expected to be a JSON object.
     */
    public static List<Course> parseList (JSONArray json) {
        List<Course> courses = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            courses.add(parseFromJson(json.optJSONObject(i)));
        }
        return courses;
    }

    public void setAcademyCategory(NamedItem academyCategory) {
        this.academyCategory = academyCategory;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCategory(NamedItem category) {
        this.category = category;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setEnrollUrl(String enrollUrl) {
        this.enrollUrl = enrollUrl;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setHasExpired(boolean hasExpired) {
        this.hasExpired = hasExpired;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInstructor(NamedItem instructor) {
        this.instructor = instructor;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRibbon(String ribbon) {
        this.ribbon = ribbon;
    }

    public void setShowRequired(boolean showRequired) {
        this.showRequired = showRequired;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setWaitingEnrollApproval(boolean waitingEnrollApproval) {
        this.waitingEnrollApproval = waitingEnrollApproval;
    }

    public NamedItem getAcademy() {
        return academy;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public long getDueDate() {
        return dueDate;
    }

    public String getEnrollUrl() {
        return enrollUrl;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public NamedItem getInstructor() {
        return instructor;
    }

    public int getProgress() {
        return progress;
    }

    public String getRibbon() {
        return ribbon;
    }

    public int getSteps() {
        return steps;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public boolean hasExpired() {
        return hasExpired;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean showRequired() {
        return showRequired;
    }

    public boolean isWaitingEnrollApproval() {
        return waitingEnrollApproval;
    }

    public void setAcademy(NamedItem academy) {
        this.academy = academy;
    }

    /**
     * An id and name pair shared by the nested course references; about is filled only for the
     * instructor.
     */
    public static class NamedItem implements Serializable {
        private long id;
        private String name;
        private String about;
        public NamedItem(long id, String name, String about) {
            this.id = id;
            this.name = name;
            this.about = about;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
