/*
 * Holds one step of a course as read from a JSON object and carries it between screens, which is
 * why it is Serializable. The static parse builds an instance by copying each known key through
 * the org.json opt getters, so missing keys leave empty strings, zeros and false rather than
 * failing. It also URL-decodes the title and description. Instances are then read through the
 * getters and edited in place through the setters, and completed starts false after parsing.
 */
package core.schoox.course_card;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseElement implements Serializable {
    private boolean hasExam;
    private String url;
    private String category;
    private String type;
    private String title;
    private String description;
    private String thumbnail;
    private String image;
    private int id;
    private int progress;
    private int time;
    private int orderNumber;
    private boolean demo;
    private boolean scormEngine;
    private boolean mobileCompatible;
    private boolean disabled;
    private boolean isVisible;
    private boolean isFile;
    private boolean completed;

    public CourseElement() {
    }

    /**
     * Returns null for null input or for text that is not a JSON object. Otherwise it returns an
     * instance even when decoding the title or description throws; in that case those fields keep
     * their null defaults.
     */
    public static CourseElement parse(String jsonString){
        if(jsonString == null){
            return null;
        }

        CourseElement response = null;

        try {
            response = new CourseElement();
            // Throws JSONException when the text is not a JSON object, and the first catch turns
            // that into a null result.
            JSONObject jsonObj = new JSONObject(jsonString);
            // The opt getters do not throw for a missing key: an absent boolean reads as false, an
            // absent int as 0 and an absent string as an empty string.
            response.setHasExam(jsonObj.optBoolean("hasExam"));
            response.setUrl(jsonObj.optString("url"));
            response.setCategory(jsonObj.optString("category"));
            response.setType(jsonObj.optString("type"));
            response.setId(jsonObj.optInt("id"));
            response.setDemo(jsonObj.optBoolean("demo"));
            response.setProgress(jsonObj.optInt("progress"));
            response.setScormEngine(jsonObj.optBoolean("scormEngine"));
            response.setThumbnail(jsonObj.optString("image"));
            response.setImage(jsonObj.optString("image"));
            response.setMobileCompatible(jsonObj.optBoolean("mobileCompatible"));
            response.setTime(jsonObj.optInt("time"));
            response.setOrderNumber(jsonObj.optInt("orderNumber"));
            response.setVisible(jsonObj.optBoolean("isVisible"));
            response.setFile(jsonObj.optBoolean("isFile"));
            response.setDisabled(jsonObj.optBoolean("disabled"));
            // URLDecoder turns each plus into a space and each percent escape into UTF-8 bytes, so
            // a raw title of Intro+to%20Java becomes Intro to Java. A malformed escape throws
            // IllegalArgumentException.
            response.setTitle(URLDecoder.decode(jsonObj.optString("title"), "UTF-8"));
            response.setDescription(URLDecoder.decode(jsonObj.optString("description"), "UTF-8"));
            // No JSON key is read for completion, so every parsed element starts as not completed.
            response.setCompleted(false);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return response;
    }

    public void setScormEngine(boolean scormEngine) {
        this.scormEngine = scormEngine;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getCompleted() {
        return completed;
    }

    public int getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setHasExam(boolean hasExam) {
        this.hasExam = hasExam;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMobileCompatible(boolean mobileCompatible) {
        this.mobileCompatible = mobileCompatible;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Lists every field except description and completed, under the label S_Element.
     */
    @Override
    public String toString() {
        return "S_Element{" +
                "hasExam=" + hasExam +
                ", url='" + url + '\'' +
                ", category='" + category + '\'' +
                ", type='" + type + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", demo=" + demo +
                ", progress=" + progress +
                ", scormEngine=" + scormEngine +
                ", thumbnail='" + thumbnail + '\'' +
                ", image='" + image + '\'' +
                ", mobileCompatible=" + mobileCompatible +
                ", time=" + time +
                ", orderNumber=" + orderNumber +
                ", isVisible=" + isVisible +
                ", isFile=" + isFile +
                ", disabled=" + disabled +
                '}';
    }

    public String getType() {
        return type;
    }
}
