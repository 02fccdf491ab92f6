/*
 * Parses a JSON response into two lists of PerformanceItem, skills and jobs, each sorted by
 * descending score. fromJson reads the shared ratingType once and stamps it on every item, and
 * marks job entries with isJob. UserPerformanceFragment then picks one of the lists by its ranking
 * type.
 */
package core.schoox.skillsUserPerformance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceData implements Serializable {

    public final List<PerformanceItem> skills;
    public final List<PerformanceItem> jobs;

    public PerformanceData(List<PerformanceItem> skills, List<PerformanceItem> jobs) {
        this.skills = skills;
        this.jobs = jobs;
    }

    /**
     * Orders by score, highest first; Integer.compare avoids the overflow that subtracting scores
     * could hit. Entries with no value (score -1) come after every score of 0 or more. Example:
     * scores 3, -1, 7 sort to 7, 3, -1.
     */
    private static final Comparator<PerformanceItem> scoreComparator = new Comparator<PerformanceItem>() {
        @Override
        public int compare(PerformanceItem o1, PerformanceItem o2) {
            return Integer.compare(o2.score, o1.score);
        }
    };

    public static PerformanceData fromJson(JSONObject json) throws JSONException {
        // A missing ratingType defaults to 1, so isRatingType is true. Any other integer, for
        // example 2, makes it false for every skill and job.
        int ratingInteger = json.optInt("ratingType", 1);
        boolean isRatingType = ratingInteger == 1;
        JSONArray jsonSkills = json.getJSONArray("skills");
        List<PerformanceItem> skills = new ArrayList<>();
        JSONObject skill;
        for (int i = 0; i < jsonSkills.length(); i++) {
            skill = jsonSkills.getJSONObject(i);
            // -1 marks a skill without a value; optInt also returns -1 when the field is present
            // but can't be read as an int.
            int score = skill.optInt("value", -1);
            skills.add(new PerformanceItem(skill.getInt("skillId"), skill.getString("name"), score, false, isRatingType));
        }

        JSONArray jsonJobs = json.getJSONArray("jobs");
        List<PerformanceItem> jobs = new ArrayList<>();
        JSONObject job;
        for (int i = 0; i < jsonJobs.length(); i++) {
            job = jsonJobs.getJSONObject(i);
            int score = job.optInt("value", -1);
            jobs.add(new PerformanceItem(job.getInt("jobId"), job.getString("name"), score, true, isRatingType));
        }

        // Collections.sort is stable, so items with equal scores keep the order they had in the
        // JSON.
        Collections.sort(skills, scoreComparator);
        Collections.sort(jobs, scoreComparator);

        return new PerformanceData(skills, jobs);
    }


}
