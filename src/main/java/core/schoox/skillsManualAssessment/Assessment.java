/*
 * Parses one assessment record from JSON into a serializable holder of its id, date, score, notes,
 * reviewer name, job-task fields, lock flag and per-skill scores, which getters then expose.
 * Missing or null fields fall back to zero, false or an empty string.
 */
package core.schoox.skillsManualAssessment;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assessment implements Serializable {
    private int assessmentId;
    private long date;
    private double value;
    private String notes;
    private String byName;
    private boolean jtTask;
    private String jtName;
    private boolean locked;
    private List<SkillScore> skills = new ArrayList<>();

    public static Assessment fromJson(JSONObject json, int requestId) {
        Assessment item = new Assessment();

        // The id is read from the key "assesmentId"; when that key is absent the id is 0.
        item.assessmentId = json.optInt("assesmentId", 0);
        item.date = json.optLong("date", 0);
        // A JSON null or a missing key gives "0", and an empty string is also turned into "0" on
        // the next line, so value is 0.0 in each of these cases; a non-numeric string makes
        // Double.parseDouble throw NumberFormatException, which is not caught here.
        String value = json.isNull("value") ? "0" : json.optString("value", "0");
        item.value = Double.parseDouble(!value.isEmpty() ? value : "0");
        String comments = json.isNull("notes") ? "" : json.optString("notes", "");

        // When "notes" is null, missing or empty, the text falls back to the "comments" key.
        if (TextUtils.isEmpty(comments)) {
            comments = json.optString("comments", "");
        }

        item.notes = comments;
        // The literal text "null" counts as no notes and is stored as an empty string.
        if (comments.equals("null")) {
            item.notes = "";
        }

        item.byName = json.optString("by_name", "");
        item.jtTask = json.optBoolean("jt_task", false);
        item.jtName = json.optString("jt_name", "");
        item.locked = json.optBoolean("locked", false);
        // Each element of "skills" goes to SkillScore.fromJson in order; without the array the
        // list stays empty.
        JSONArray skills = json.optJSONArray("skills");
        if (skills != null) {
            for (int i = 0; i < skills.length(); i++) {
                item.skills.add(SkillScore.fromJson(skills.optJSONObject(i)));
            }
        }

        return item;
    }

    public int getAssessmentId() {
        return assessmentId;
    }

    public String getByName() {
        return byName;
    }

    public String getNotes() {
        return notes;
    }

    public long getDate() {
        return date;
    }

    public List<SkillScore> getSkills() {
        return skills;
    }

    public double getValue() {
        return value;
    }

    public boolean isLocked() {
        return locked;
    }
}
