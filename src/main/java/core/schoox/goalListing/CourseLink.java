/*
 * Models a course tied to a goal, filled by one of two factories that read different JSON shapes.
 * fromJson handles attached courses, keyed course_id and course_title with edit and assign flags,
 * and fromCatalogJson handles catalog entries keyed id and title. Both store into the same
 * courseId, courseTitle, image and url fields, so the readers below behave the same whichever
 * factory built the object.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseLink implements Serializable {
    private String attachedId;
    private String image;
    private String courseId;
    private String url;
    private String courseTitle;
    private boolean canEdit;
    private boolean assignable;
    private boolean assign;

    public static CourseLink fromJson(JSONObject json) {
        CourseLink courseLink = new CourseLink();
        try {
            courseLink.setAttachedId(json.optString("attachedId", ""));
            courseLink.setCourseId(json.optString("course_id", ""));
            courseLink.setCourseTitle(json.optString("course_title", ""));
            courseLink.setImage(json.optString("image", ""));
            courseLink.setUrl(json.optString("url", ""));
            courseLink.setCanEdit(json.optBoolean("canEdit", false));
            // The JSON key is isAssignable, while the field and setter drop the "is" prefix.
            courseLink.setAssignable(json.optBoolean("isAssignable", false));
            courseLink.setAssign(json.optBoolean("assign", false));
            return courseLink;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    /**
     * Reads only id, title, image and url, leaving attachedId null and canEdit, assignable and
     * assign false, so isCanEdit returns false for an entry built here. Missing keys become "", as
     * in fromJson.
     */
    public static CourseLink fromCatalogJson(JSONObject json) {
        CourseLink courseLink = new CourseLink();
        try {
            courseLink.setCourseId(json.optString("id", ""));
            courseLink.setCourseTitle(json.optString("title", ""));
            courseLink.setImage(json.optString("image", ""));
            courseLink.setUrl(json.optString("url", ""));
            return courseLink;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    public void setAttachedId(String attachedId) {
        this.attachedId = attachedId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /* The course pickers read the linked course under these names. */
    public String getId() {
        return getCourseId();
    }

    public String getTitle() {
        return getCourseTitle();
    }

    public String getImageUrl() {
        return getImage();
    }

    /**
     * Shares the image field with getImageUrl and getImage, so all three return the same string.
     */
    public String getThumbnailUrl() {
        return getImage();
    }
}
