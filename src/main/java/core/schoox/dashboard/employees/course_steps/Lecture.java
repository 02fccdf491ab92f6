/*
 * Reads lecture steps from JSON into Lecture objects, alone through parse or in bulk through
 * parseList, which parses each array element separately and keeps only successes. name, time,
 * progress and attempts are kept as text; id and the flags come from optInt and optBoolean. The
 * class implements Serializable, and every field is a String or a primitive, so default Java
 * serialization covers the whole object.
 */
package core.schoox.dashboard.employees.course_steps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lecture implements Serializable {
    /**
     * Stored as text through optString, so "progress": 50 becomes "50" and "attempts": null
     * becomes "null".
     */
    private String name, time, progress, attempts;
    private int id, progressCount, position;
    /**
     * isSelf is read from the "isSelf" key and set through setSelf; absent flags stay false.
     */
    private boolean scorm, completeByAdmin, showSettings, isSelf;

    public static Lecture parse(String jsonString) {

        Lecture lecture = new Lecture();
        // Null input returns null, which parseList leaves out of the list.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("id"))
                lecture.setId(jsonObject.optInt("id"));
            if (jsonObject.has("name") && jsonObject.optString("name") != null)
                lecture.setName(jsonObject.optString("name"));
            if (jsonObject.has("time") && jsonObject.optString("time") != null)
                lecture.setTime(jsonObject.optString("time"));
            if (jsonObject.has("progress") && jsonObject.optString("progress") != null)
                lecture.setProgress(jsonObject.optString("progress"));
            if (jsonObject.has("attempts") && jsonObject.optString("attempts") != null)
                lecture.setAttempts(jsonObject.optString("attempts"));
            if (jsonObject.has("scorm"))
                lecture.setScorm(jsonObject.optBoolean("scorm"));

            // This key is snake_case "complete_by_admin", unlike the camelCase "showSettings" and
            // "isSelf" below.
            if (jsonObject.has("complete_by_admin"))
                lecture.setCompleteByAdmin(jsonObject.optBoolean("complete_by_admin"));
            if (jsonObject.has("showSettings"))
                lecture.setShowSettings(jsonObject.optBoolean("showSettings"));
            if (jsonObject.has("isSelf"))
                lecture.setSelf(jsonObject.optBoolean("isSelf"));

            return lecture;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static List<Lecture> parseList(String jsonArrayString) {
        List<Lecture> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // For [{"id":1},null], the null element becomes the text "null", new JSONObject
                // rejects it, parse returns null, and the result holds one lecture.
                String jsonString = jsonArray.get(i).toString();
                Lecture lecture = parse(jsonString);
                if (lecture != null) {
                    list.add(lecture);
                }
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed outer text gives a new empty list.
            return new ArrayList<>();
        }
    }

    public String getAttempts() {
        return attempts;
    }

    /**
     * position and progressCount are not read from JSON, so both stay 0 after parse until
     * setPosition or setProgressCount is called.
     */
    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProgressCount() {
        return progressCount;
    }

    public String getProgress() {
        return progress;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgressCount(int progressCount) {
        this.progressCount = progressCount;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setScorm(boolean scorm) {
        this.scorm = scorm;
    }
}
