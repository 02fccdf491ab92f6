/*
 * Holds one skill request built from server JSON by fromJson: the requesting user's name, photo
 * and id, the names of their jobs and units, and the status, due, frequency and id numbers.
 * Missing fields fall back to 0, false or an empty string instead of failing.
 */
package core.schoox.skillsTrackRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillRequest implements Serializable {

    private String date;
    /**
     * Stored as ints straight from the JSON, 0 when the key is absent.
     */
    private int due;
    private int frequency;
    private long id;
    /**
     * Both lists start empty and are only added to, so getJobs never returns null.
     */
    private List<String> jobs = new ArrayList<>();
    private List<String> units = new ArrayList<>();
    private int status;

    private String firstName;
    private String lastName;
    private String photo;

    private boolean active;
    private boolean editable;

    private long reqId;
    private long userId;

    public static SkillRequest fromJson(JSONObject obj) {

        SkillRequest request = new SkillRequest();

        // The date default of "" is given explicitly. The other optString calls use the library
        // default, which is also "" for a missing key.
        request.setDate         (obj.optString("date", ""));
        request.setDue          (obj.optInt("due"));
        request.setEditable     (obj.optBoolean("editable"));
        // The JSON key is isActive, while the field is active.
        request.setActive       (obj.optBoolean("isActive"));
        request.setStatus       (obj.optInt("status"));
        request.setId           (obj.optLong("id"));
        request.setReqId        (obj.optLong("reqId"));
        request.setFrequency    (obj.optInt("frequency"));

        // jobs
        JSONArray jobs_array = obj.optJSONArray("jobs");
        if (jobs_array != null) {
            for (int i = 0; i < jobs_array.length(); i++) {
                // Only the name of each job object is kept; units below are handled the same way.
                request.jobs.add(jobs_array.optJSONObject(i).optString("name"));
            }
        }

        // units
        JSONArray units_array = obj.optJSONArray("units");
        if (units_array != null) {
            for (int i = 0; i < units_array.length(); i++) {
                request.units.add(units_array.optJSONObject(i).optString("name"));
            }
        }

        // user data, either in a nested "user" object or on the request itself
        JSONObject user_obj = obj.optJSONObject("user");

        if (user_obj != null) {
            // Reassigning the parameter only redirects the reads below, and the caller's object is
            // left as it was. When "user" is present, the name, photo and userId come only from
            // it, even if the request level has them too.
            obj = user_obj;
        }

        request.setFirstName(obj.optString("firstname"));
        request.setLastName(obj.optString("lastname"));
        request.setPhoto(obj.optString("photo"));
        // id and reqId are read from the request level above, while userId follows the user
        // lookup.
        request.setUserId(obj.optLong("userId"));

        return request;
    }

    public String getDate() {
        return date;
    }

    public int getDue() {
        return due;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the list held by this request, so changes a caller makes show up here.
     */
    public List<String> getJobs() {
        return jobs;
    }

    public int getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDue(int due) {
        this.due = due;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setReqId(long reqId) {
        this.reqId = reqId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
