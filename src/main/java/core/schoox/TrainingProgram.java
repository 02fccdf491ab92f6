/*
 * Holds one training program read from the JSON keys tpId, tpName, courseId, tpLink and
 * blockCourse. fromJson puts 0, an empty string or false in place of a missing key, and the class
 * defines no getters.
 */
package core.schoox;

import java.io.Serializable;

import org.json.JSONObject;

public class TrainingProgram implements Serializable {
    private int id;
    private String name;
    private int courseId;
    private String link;
    private boolean blockCourse;

    public TrainingProgram(int id, String name, int courseId, String link, boolean blockCourse) {
        this.id = id;
        this.name = name;
        this.courseId = courseId;
        this.link = link;
        this.blockCourse = blockCourse;
    }

    public static TrainingProgram fromJson(JSONObject jsonObject) {
        return new TrainingProgram(
            jsonObject.optInt("tpId", 0),
            jsonObject.optString("tpName", ""),
            jsonObject.optInt("courseId", 0),
            jsonObject.optString("tpLink", ""),
            jsonObject.optBoolean("blockCourse", false));
    }
}
