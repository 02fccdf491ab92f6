/*
 * Models one step of a course configuration and parses steps from the configurator API's JSON.
 * parseList walks a JSON array, turns each element back into text and hands it to parseStep,
 * keeping only the elements that parse into a step. Fields absent from the JSON keep Java
 * defaults: 0 for numbers, null for strings and false for enabled.
 */
package core.schoox.course_card;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseStep {
    private int id;
    private int position;
    private int type;
    private String typeLabel;
    private String title;
    private int unlockDays;
    private String photo;
    private String description;
    private String link;
    private String cssClass;
    private String height;
    private boolean enabled;

    /**
     * Returns null for null input or for text that is not a JSON object. Otherwise it copies each
     * key that is present, so a partial object still yields a step.
     */
    private static CourseStep parseStep(String jsonString) {
        CourseStep courseSteps = new CourseStep();
        if (jsonString == null)
            return null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            // optInt yields 0 for a non-numeric value, so an id or type that is present but not a
            // number becomes 0.
            if (jsonObject.has("id"))
                courseSteps.setId(jsonObject.optInt("id"));
            if (jsonObject.has("type"))
                courseSteps.setType(jsonObject.optInt("type"));
            if (jsonObject.has("type_label") && jsonObject.optString("type_label") != null)
                courseSteps.setTypeLabel(jsonObject.optString("type_label"));
            if (jsonObject.has("title") && jsonObject.optString("title") != null)
                courseSteps.setTitle(jsonObject.optString("title"));
            if (jsonObject.has("photo") && jsonObject.optString("photo") != null)
                courseSteps.setPhoto(jsonObject.optString("photo"));
            if (jsonObject.has("description") && jsonObject.optString("description") != null)
                courseSteps.setDescription(jsonObject.optString("description"));
            // The JSON key is "class" and is stored as cssClass.
            if (jsonObject.has("class") && jsonObject.optString("class") != null)
                courseSteps.setCssClass(jsonObject.optString("class"));
            if (jsonObject.has("height") && jsonObject.optString("height") != null)
                courseSteps.setHeight(jsonObject.optString("height"));
            if (jsonObject.has("link") && jsonObject.optString("link") != null)
                courseSteps.setLink(jsonObject.optString("link"));
            // Falls back to 0 when unlock_days is not numeric.
            if (jsonObject.has("unlock_days"))
                courseSteps.setUnlockDays(jsonObject.optInt("unlock_days",0));
            return courseSteps;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null; a malformed array is logged and gives an empty list. Example:
     * [{"id":3,"title":"Intro"},5] yields one step, because "5" is not a JSON object, so parseStep
     * returns null for it and that element is skipped.
     */
    public static List<CourseStep> parseList(String jsonArray) {
        List<CourseStep> courseStepResults = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(jsonArray);
            // The result keeps the array's order, minus any skipped elements.
            for (int index = 0; index < array.length(); index++) {
                // Each element is parsed on its own, and parseStep catches its own exceptions, so
                // one bad element never aborts the loop.
                CourseStep courseStep = parseStep(array.get(index).toString());
                if (courseStep != null)
                    courseStepResults.add(courseStep);
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
        return courseStepResults;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public int getUnlockDays() {
        return unlockDays;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setUnlockDays(int unlockDays) {
        this.unlockDays = unlockDays;
    }
}
