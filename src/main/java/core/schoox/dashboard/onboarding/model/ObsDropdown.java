/*
 * Maps one onboarding profile record from snake_case JSON keys onto fields, reading each field
 * with org.json opt accessors. Missing keys become empty strings, 0 or false rather than errors,
 * so only text that is not a JSON object makes fromJson return null. listFromJson runs fromJson on
 * each array element, drops the elements that fail, and returns an empty list when the input is
 * not an array. The class exposes setters and a toString that prints every field.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsDropdown implements Serializable {

    private String id;
    private long academyId;
    private String profileName;
    private int timeUnit;
    private int duration;
    private boolean active;
    private String rules;
    private long creatorId;
    private int newHires;
    private String newHiresDate;

    public static ObsDropdown fromJson(String json) {
        if (json == null)
            return null;

        ObsDropdown result = new ObsDropdown();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // id is kept as text, while academy_id and creator are read as longs.
            result.setId(jsonObject.optString("id"));
            result.setAcademyId(jsonObject.optLong("academy_id"));
            result.setProfileName(jsonObject.optString("profile_name"));
            result.setTimeUnit(jsonObject.optInt("time_unit"));
            result.setDuration(jsonObject.optInt("duration"));
            result.setActive(jsonObject.optBoolean("active"));
            result.setRules(jsonObject.optString("rules"));
            // The creator id comes from the key "creator", not "creator_id".
            result.setCreatorId(jsonObject.optLong("creator"));
            result.setNewHires(jsonObject.optInt("new_hires"));
            // The new-hires date stays as raw text; nothing here parses it.
            result.setNewHiresDate(jsonObject.optString("new_hires_date"));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The result never contains nulls, and its order matches the JSON array.
     */
    public static List<ObsDropdown> listFromJson(String json) {
        List<ObsDropdown> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                ObsDropdown item = fromJson(jsonArray.get(i).toString());
                if (item != null) {
                    list.add(item);
                }
            }

            return list;
        } catch (JSONException ignored) {
            return new ArrayList<>();
        }
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNewHires(int newHires) {
        this.newHires = newHires;
    }

    public void setNewHiresDate(String newHiresDate) {
        this.newHiresDate = newHiresDate;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public String toString() {
        // The label printed here differs from the class name, so anything that searches log text
        // must look for that prefix.
        return "S_ObsDropdown{" +
                "id='" + id + '\'' +
                ", academyId=" + academyId +
                ", profileName='" + profileName + '\'' +
                ", timeUnit=" + timeUnit +
                ", duration=" + duration +
                ", active=" + active +
                ", rules='" + rules + '\'' +
                ", creatorId=" + creatorId +
                ", newHires=" + newHires +
                ", newHiresDate='" + newHiresDate + '\'' +
                '}';
    }
}
