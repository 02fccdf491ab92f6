/*
 * Holds one career job read from a JSON object, plus screen flags that callers change later.
 * fromJson reads the plain fields with org.json's opt getters, so a missing key gives 0, false or
 * an empty string instead of an exception. It then fills skills and scores from the nested array
 * and object when they are present. The constructor creates an empty skills list and empty counts
 * first, so both hold objects even when the JSON lacks them.
 */
package core.schoox.careerpath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.career_path.choose.JobPathDetails;

public class CareerJob implements Serializable {
    private long jobId;
    private boolean myJob;
    private boolean selected;
    private boolean locked;
    private String name;
    private List<ActivityLabels> skills;
    private String url;
    private int yourSkill;
    private int target;
    private ActivityCounts scores;
    private JobPathDetails choice;

    public CareerJob() {
        skills = new ArrayList<>();
        scores = new ActivityCounts();
    }

    public static CareerJob fromJson(JSONObject json) {
        CareerJob job = new CareerJob();
        job.jobId = json.optLong("id", 0L);
        job.name = json.optString("name");
        job.myJob = json.optBoolean("myJob");
        job.url = json.optString("url");
        job.yourSkill = json.optInt("yourSkill");
        job.target = json.optInt("target");

        JSONArray jArr = json.optJSONArray("skills");
        // Entries are added in array order; an entry that is not an object reaches
        // ActivityLabels.fromJson as null.
        if (jArr != null)
            for (int i = 0 ; i < jArr.length() ; i++)
                job.skills.add(ActivityLabels.fromJson(jArr.optJSONObject(i)));
        JSONObject jObj = json.optJSONObject("scores");
        if (jObj != null)
            job.scores = ActivityCounts.fromJson(jObj);

        // Selection is never taken from JSON; every parsed job starts unselected.
        job.selected = false;

        return job;
    }

    public JobPathDetails getChoice() {
        return choice;
    }

    public long getJobId() {
        return jobId;
    }

    public String getName() {
        return name;
    }

    public ActivityCounts getScores() {
        return scores;
    }

    public List<ActivityLabels> getSkills() {
        return skills;
    }

    public int getYourSkill() {
        return yourSkill;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isMyJob() {
        return myJob;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setChoice(JobPathDetails choice) {
        this.choice = choice;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMyJob(boolean myJob) {
        this.myJob = myJob;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
