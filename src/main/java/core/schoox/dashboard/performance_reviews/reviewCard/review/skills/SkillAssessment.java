package core.schoox.dashboard.performance_reviews.reviewCard.review.skills;

import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewRating;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The skills part of a performance review: the rating settings, the employee's jobs with the
 * skills rated for each, and the written review.
 */
public class SkillAssessment {

    private ReviewRating settings;
    private String review = "";
    private ArrayList<Job> jobs = new ArrayList<>();

    /** One job of the employee with its skills. */
    public static class Job {
        private int id;
        private String name;
        private ArrayList<Skill> skills = new ArrayList<>();

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Skill> getSkills() {
            return skills;
        }
    }

    /**
     * Expects data.settings, data.jobs (each with "id", "name" and "skills") and data.review. Bad
     * JSON or a missing key is logged and gives null.
     */
    public static SkillAssessment parse(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            SkillAssessment result = new SkillAssessment();
            result.settings = ReviewRating.parse(data.getJSONObject("settings"));
            result.review = data.optString("review", "");
            if (result.review.equals("null"))
                result.review = "";
            JSONArray jobs = data.getJSONArray("jobs");
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject jobJson = jobs.getJSONObject(i);
                Job job = new Job();
                job.id = jobJson.optInt("id");
                job.name = jobJson.optString("name", "");
                JSONArray skills = jobJson.optJSONArray("skills");
                if (skills != null) {
                    for (int k = 0; k < skills.length(); k++) {
                        JSONObject skill = skills.optJSONObject(k);
                        if (skill != null)
                            job.skills.add(Skill.fromJson(skill));
                    }
                }
                result.jobs.add(job);
            }
            return result;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ReviewRating getSettings() {
        return settings;
    }

    public String getReview() {
        return review;
    }

    public ArrayList<Job> getJobs() {
        return jobs;
    }

    /** All the skills of all the jobs, in order. */
    public ArrayList<Skill> getSkills() {
        ArrayList<Skill> all = new ArrayList<>();
        for (Job job : jobs)
            all.addAll(job.getSkills());
        return all;
    }
}
