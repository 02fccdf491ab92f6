/*
 * Holds one preview entry of a career path, filled from a JSON object by the static factory and
 * then read through getters. The work is split in two: fromJson fills the scalar fields, and the
 * caller supplies the step number, the skill list and the expanded flag afterwards through the
 * setters. The class is Serializable, so the whole object can travel in a Bundle or Intent extra
 * as long as its skills list can too.
 */
package core.schoox.career_path.preview_path;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class PreviewPath implements Serializable {

    private long id;
    private String name;
    private String photo;
    private String url;
    private String impactFactor;
    private int yourSkill;
    private int target;
    private long stepNumber;
    private String time;
    private int progress;
    private List<PreviewSkill> skills;
    private boolean expanded;

    /**
     * Only scalar fields are read here; stepNumber, skills and expanded stay at their defaults
     * (0, null, false) until set through the setters.
     */
    public static PreviewPath fromJson(JSONObject jsonObject) {
        PreviewPath path = new PreviewPath();

        // The org.json opt methods never throw on a missing key: absent numbers become 0 and
        // absent strings become an empty string, so a sparse object still yields a usable
        // instance.
        path.id = jsonObject.optLong("id", 0L);
        path.name = jsonObject.optString("name");
        path.photo = jsonObject.optString("photo");
        path.url = jsonObject.optString("url");
        path.impactFactor = jsonObject.optString("impactFactor");
        path.yourSkill = jsonObject.optInt("yourSkill");
        path.target = jsonObject.optInt("target");
        path.time = jsonObject.optString("time");
        path.progress = jsonObject.optInt("progress");

        return path;
    }

    public long getId() {
        return id;
    }

    public String getImpactFactor() {
        return impactFactor;
    }

    public long getStepNumber() {
        return stepNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getProgress() {
        return progress;
    }

    public List<PreviewSkill> getSkills() {
        return skills;
    }

    public String getTime() {
        return time;
    }

    public int getYourSkill() {
        return yourSkill;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setStepNumber(long stepNumber) {
        this.stepNumber = stepNumber;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSkills(List<PreviewSkill> skills) {
        this.skills = skills;
    }
}
