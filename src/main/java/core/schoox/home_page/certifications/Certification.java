/*
 * Turns certification records from JSON text into plain objects. The objects are Serializable, so
 * they can be stored in a Bundle. fromJsonList splits an array and hands each element, turned back
 * into a string, to fromJson. fromJson copies keys into fields through the setters, and the list
 * adapter and the fragment read them through the getters.
 */
package core.schoox.home_page.certifications;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Certification implements Serializable {

    private String type;
    private String name;
    private String completed;
    private String url;
    private String instructor;
    private boolean expired;
    private String courseUrl;
    private String image;

    /**
     * Returns null for null input or when the text is not a JSON object. Missing string keys
     * become empty strings and a missing "expired" becomes false, because optString and optBoolean
     * fall back to those values. The instructor comes from the "by" key.
     */
    public static Certification fromJson(String json) {

        if (json == null)
            return null;
        Certification certification = new Certification();
        JSONObject o = null;
        try {
            o = new JSONObject(json);
            certification.setType(o.optString("type"));
            certification.setName(o.optString("name"));
            certification.setCompleted(o.optString("completed"));
            certification.setUrl(o.optString("url"));
            certification.setInstructor(o.optString("by"));
            certification.setExpired(o.optBoolean("expired"));
            certification.setCourseUrl(o.optString("courseUrl"));
            certification.setImage(o.optString("image"));
            return certification;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * An element that fromJson rejects is dropped, not fatal. For [{"name":"A"}, 5, {"name":"B"}],
     * the 5 becomes the text "5", fails to parse as an object, and the result holds two items. If
     * the whole text is not a JSON array, the error is logged and an empty list is returned, so
     * callers get a list here rather than null.
     */
    public static List<Certification> fromJsonList(String json) {
        List<Certification> parsedCertifications = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Certification temp = Certification.fromJson(array.get(i).toString());
                if (temp != null)
                    parsedCertifications.add(temp);
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
        return parsedCertifications;
    }

    public String getInstructor() {
        return instructor;
    }

    public String getCompleted() {
        return completed;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
