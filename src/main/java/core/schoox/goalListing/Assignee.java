/*
 * Holds one user entry of an assignee listing. The entry is built from a JSON object by fromJson,
 * which AssigneeListingPage calls once per element of its data array, and the setters are how that
 * factory fills each field.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Assignee implements Serializable {

    private long id;
    private String name;
    private String firstName;
    private String lastName;
    private String image;
    private boolean hasJob;
    /**
     * Boxed, yet fromJson always stores a number here: either the JSON value, or -1 when
     * "progress" is missing.
     */
    private Long progress;
    private boolean createGoal;

    /**
     * Each key falls back to a default (0, "", false or -1) when absent, so a partial object still
     * yields an Assignee. Only an exception, such as a null argument, makes it log and return
     * null.
     */
    public static Assignee fromJson(JSONObject json) {
        Assignee assignee = new Assignee();
        try {
            assignee.setId(json.optLong("id", 0));
            assignee.setName(json.optString("name", ""));
            assignee.setFirstName(json.optString("firstname", ""));
            assignee.setLastName(json.optString("lastname", ""));
            assignee.setImage(json.optString("image", ""));
            assignee.setHasJob(json.optBoolean("hasJob", false));
            assignee.setProgress(json.optLong("progress", -1));
            assignee.setCreateGoal(json.optBoolean("createGoal", false));
            return assignee;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Long getProgress() {
        return progress;
    }

    public String getName() {
        return name;
    }

    public void setCreateGoal(boolean createGoal) {
        this.createGoal = createGoal;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasJob(boolean hasJob) {
        this.hasJob = hasJob;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }
}
