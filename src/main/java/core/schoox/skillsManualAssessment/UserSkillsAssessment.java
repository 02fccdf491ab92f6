package core.schoox.skillsManualAssessment;

import androidx.core.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member's skills assessment: all the member's skills (metrics), the skills assigned to the
 * member, the member's jobs and the assessment requests, with the academy's rating scale (its type,
 * the number of stars and the levels).
 */
public class UserSkillsAssessment implements Serializable {

    private int ratingType;
    private Rating rating = new Rating();
    private List<AssessedSkill> skills = new ArrayList<>();
    private List<AssessedSkill> assignedSkills = new ArrayList<>();
    private List<JobAssessment> jobs = new ArrayList<>();
    private List<Request> requests = new ArrayList<>();

    /** The rating scale: how many stars a ranking has, and the levels of a level scale. */
    public static class Rating implements Serializable {
        private int stars;
        private ArrayList<TitledItem> levels = new ArrayList<>();

        public int getStars() {
            return stars;
        }

        public ArrayList<TitledItem> getLevels() {
            return levels;
        }
    }

    /**
     * Reads the reply of getUser_v2: the scale under "rating" ("type", "stars", "levels") and the
     * member's "skills", "assignedSkills", "jobs" and "requests" under "user".
     */
    public static UserSkillsAssessment fromJson(JSONObject json) {
        UserSkillsAssessment result = new UserSkillsAssessment();
        JSONObject ratingJson = json.optJSONObject("rating");
        if (ratingJson != null) {
            result.ratingType = ratingJson.optInt("type", 0);
            result.rating.stars = ratingJson.optInt("stars", 0);
            JSONArray levels = ratingJson.optJSONArray("levels");
            if (levels != null) {
                for (int i = 0; i < levels.length(); i++) {
                    JSONObject level = levels.optJSONObject(i);
                    if (level != null)
                        result.rating.levels.add(TitledItem.fromJson(level));
                }
            }
        }

        JSONObject user = json.optJSONObject("user");
        if (user == null)
            user = json;
        result.skills = readSkills(user.optJSONArray("skills"), result);
        result.assignedSkills = readSkills(user.optJSONArray("assignedSkills"), result);
        JSONArray jobs = user.optJSONArray("jobs");
        if (jobs != null) {
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.optJSONObject(i);
                if (job != null)
                    result.jobs.add(JobAssessment.fromJson(job, result.ratingType, result.rating.levels));
            }
        }
        JSONArray requests = user.optJSONArray("requests");
        if (requests != null) {
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.optJSONObject(i);
                if (request != null)
                    result.requests.add(Request.fromJson(request));
            }
        }
        return result;
    }

    private static List<AssessedSkill> readSkills(JSONArray array, UserSkillsAssessment result) {
        List<AssessedSkill> skills = new ArrayList<>();
        if (array == null)
            return skills;
        for (int i = 0; i < array.length(); i++) {
            JSONObject skill = array.optJSONObject(i);
            if (skill != null)
                skills.add(AssessedSkill.fromJson(skill, result.ratingType, result.rating.levels));
        }
        return skills;
    }

    /** The request with the given dates id; null when there is none. */
    public Request findRequest(int datesId) {
        for (Request request : requests) {
            if (request.getDatesId() == datesId)
                return request;
        }
        return null;
    }

    /** A skill of all the member's skills with its assessment of the given id (null when none). */
    public Pair<AssessedSkill, Assessment> findSkillAssessment(int skillId, int assessmentId) {
        return find(skills, skillId, assessmentId);
    }

    /** An assigned skill (falling back to all skills) with its assessment of the given id. */
    public Pair<AssessedSkill, Assessment> findNewSkillAssessment(int skillId, int assessmentId) {
        Pair<AssessedSkill, Assessment> pair = find(assignedSkills, skillId, assessmentId);
        return pair != null ? pair : find(skills, skillId, assessmentId);
    }

    private static Pair<AssessedSkill, Assessment> find(List<AssessedSkill> list, int skillId, int assessmentId) {
        for (AssessedSkill skill : list) {
            if (skill.getSkillId() == skillId)
                return new Pair<>(skill, skill.findAssessment(assessmentId));
        }
        return null;
    }

    /** A job of the member with its assessment of the given id (null when none). */
    public Pair<JobAssessment, Assessment> findJobAssessment(int jobId, int assessmentId) {
        for (JobAssessment job : jobs) {
            if (job.getJobId() == jobId) {
                Assessment found = null;
                for (Assessment assessment : job.getAssessments()) {
                    if (assessment.getAssessmentId() == assessmentId) {
                        found = assessment;
                        break;
                    }
                }
                return new Pair<>(job, found);
            }
        }
        return null;
    }

    public int getRatingType() {
        return ratingType;
    }

    public Rating getRating() {
        return rating;
    }

    public List<AssessedSkill> getSkills() {
        return skills;
    }

    public List<AssessedSkill> getAssignedSkills() {
        return assignedSkills;
    }

    public List<JobAssessment> getJobs() {
        return jobs;
    }

    public List<Request> getRequests() {
        return requests;
    }
}
