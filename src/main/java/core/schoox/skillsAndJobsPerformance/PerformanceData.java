/*
 * Holds the skills and jobs lists parsed from the item-list response; it is Serializable so the
 * activity can keep it in its saved-instance Bundle.
 */
package core.schoox.skillsAndJobsPerformance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceData implements Serializable {

    public List<PerformanceItem> skills;
    public List<PerformanceItem> jobs;

    public PerformanceData(List<PerformanceItem> skills, List<PerformanceItem> jobs) {
        this.skills = skills;
        this.jobs = jobs;
    }

    public static PerformanceData fromJson(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when "skills" or "jobs" is missing or not an array,
        // and the caller reports that as a network error.
        JSONArray skillsArray = json.getJSONArray("skills");
        List<PerformanceItem> skills = new ArrayList<>();
        for (int i = 0; i < skillsArray.length(); i++) {
            JSONObject item = skillsArray.getJSONObject(i);
            // The opt getters fall back to 0, an empty string or false for missing fields; skills
            // get isJob false here, and jobs below get true.
            PerformanceItem skill = new PerformanceItem(
                    item.optInt("skillId"),
                    item.optString("name"),
                    item.optBoolean("system"),
                    item.optBoolean("inactive"),
                    false
            );
            skills.add(skill);
        }
        JSONArray jobsArray = json.getJSONArray("jobs");
        List<PerformanceItem> jobs = new ArrayList<>();
        for (int i = 0; i < jobsArray.length(); i++) {
            JSONObject item = jobsArray.getJSONObject(i);
            PerformanceItem job = new PerformanceItem(
                    item.optInt("jobId"),
                    item.optString("name"),
                    item.optBoolean("system"),
                    item.optBoolean("inactive"),
                    true
            );
            jobs.add(job);
        }

        return new PerformanceData(skills, jobs);
    }
}
