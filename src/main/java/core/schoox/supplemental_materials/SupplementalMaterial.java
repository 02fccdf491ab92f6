/*
 * Holds one supplemental material parsed from server JSON, together with the lecture or course it
 * links to. fromJsonArray builds a list by calling fromJson on each element with the same
 * isLecture flag. That flag decides whether the nested lecture object or the nested course object
 * is read, and the fields of the other one stay null. Top-level keys that are missing become empty
 * strings.
 */
package core.schoox.supplemental_materials;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplementalMaterial implements Serializable {

    /**
     * All fields are Strings, ids included, kept exactly as read from JSON.
     */
    private String url;
    private String title;
    private String description;
    private String provider;
    private String thumb;
    private String type;
    private String courseId;
    private String courseName;
    private String courseUrl;
    private String lectureId;
    private String lectureName;
    private String lectureUrl;
    /**
     * The fragments hand this link to the file downloader, while url is what they open in the web
     * view.
     */
    private String download;

    public static SupplementalMaterial fromJson(JSONObject obj, boolean isLecture) {
        SupplementalMaterial material = new SupplementalMaterial();
        try {
            material.setTitle(obj.optString("title", ""));
            material.setDescription(obj.optString("description", ""));
            material.setDownload(obj.optString("download",""));
            material.setProvider(obj.optString("provider", ""));
            material.setThumb(obj.optString("thumb", ""));
            material.setType(obj.optString("type", ""));
            material.setUrl(obj.optString("url", ""));
            // Only the branch matching isLecture is read. A lecture material's course fields
            // therefore stay null even when the JSON also has a course object.
            if (isLecture) {
                // has() checks only that the key is present. A lecture value that is not an object
                // throws, is logged, and makes fromJson return null.
                if (obj.has("lecture")) {
                    material.setLectureId(obj.getJSONObject("lecture").optString("id", ""));
                    material.setLectureName(obj.getJSONObject("lecture").optString("name", ""));
                    material.setLectureUrl(obj.getJSONObject("lecture").optString("url", ""));
                }
            } else {
                if (obj.has("course")) {
                    material.setCourseId(obj.getJSONObject("course").optString("id", ""));
                    material.setCourseName(obj.getJSONObject("course").optString("name", ""));
                    material.setCourseUrl(obj.getJSONObject("course").optString("url", ""));
                }
            }
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
            return null;
        }
        return material;
    }

    /**
     * A null array gives an empty list. An element that is not a JSON object ends the loop, and
     * the method then returns null, discarding the elements already parsed.
     */
    public static ArrayList<SupplementalMaterial> fromJsonArray(JSONArray array, boolean isLecture)
    {
        ArrayList<SupplementalMaterial> materials = new ArrayList<SupplementalMaterial>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++)
                {
                    // fromJson can return null, so the list may hold null entries.
                    materials.add(fromJson(array.getJSONObject(i), isLecture));
                }
            }
            catch (Exception ex)
            {
                SchooxUtils.logError(ex);
                return null;
            }
        }
        return materials;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload() {
        return download;
    }

    public String getLectureName() {
        return lectureName;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public void setLectureUrl(String lectureUrl) {
        this.lectureUrl = lectureUrl;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
