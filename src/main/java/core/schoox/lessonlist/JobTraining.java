/*
 * Holds one job training element built from a JSON object. fromJson sends every field through its
 * setter and falls back to 0, empty strings or false when a key is absent, so a partly filled
 * object still gives a usable instance. Being Serializable lets lists of these sit inside the
 * fragment's saved state bundle.
 */
package core.schoox.lessonlist;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Job Training element.
 */
public class JobTraining implements Serializable {
    private long id;
    private String title;
    private String displayDate;
    private int taskCount;
    private String imageUrl;
    private boolean isTrainer;
    private int jtType;
    private String courseName;

    public static JobTraining fromJson(JSONObject json) {
        JobTraining jobTraining = new JobTraining();
        jobTraining.setId(json.optLong("id", 0));
        jobTraining.setTitle(json.optString("title", ""));
        jobTraining.setDisplayDate(json.optString("display_date", ""));
        jobTraining.setTaskCount(json.optInt("tasks", 0));
        jobTraining.setImageUrl(json.optString("image", ""));
        jobTraining.setTrainer(json.optBoolean("isTrainer", false));
        jobTraining.setJtType(json.optInt("jtType", 0));
        try {
            // The has check plus the optJSONObject null check mean a missing key or a non-object
            // value leaves courseName at its default of null. getJSONObject is only reached when
            // an object is there, and the catch just logs.
            if (json.has("course") && json.optJSONObject("course") != null) {
                jobTraining.setCourseName(json.getJSONObject("course").optString("name", ""));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return jobTraining;
    }
    public String getCourseName() {
        return courseName;
    }


    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getJtType() {
        return jtType;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public String getTitle() {
        return title;
    }
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }


    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        // nullIfEmpty turns the "" that fromJson uses for a missing image into null. The adapter
        // checks for null to fall back to the default training drawable.
        this.imageUrl = SchooxUtils.nullIfEmpty(imageUrl);
    }

    public void setJtType(int jtType) {
        this.jtType = jtType;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainer(boolean trainer) {
        isTrainer = trainer;
    }

    public boolean isTrainer() {
        return isTrainer;
    }
}
