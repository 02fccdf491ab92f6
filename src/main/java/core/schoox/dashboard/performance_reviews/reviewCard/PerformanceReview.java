/*
 * Holds one performance review as parsed from the server's JSON: the employee, job and profile it
 * belongs to, up to four rated sections with their reviewers, and flags that govern release,
 * approval and comments. fromJson reads everything under the top-level "data" object. The
 * employee, job and profile objects are required, while sections and comments are optional. Any
 * parse error makes fromJson log it and return null instead of a partly filled object. The
 * reviewer list assembled from the roles is the input to each ReviewSection.fromJson call, which
 * copies its entries rather than keeping them.
 */
package core.schoox.dashboard.performance_reviews.reviewCard;

import core.schoox.dashboard.performance_reviews.reviewCard.comments.Comment;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewerInfo;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewerRole;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every non-transient field, including the sections and comments, must itself be
 * serializable or serialization fails at runtime.
 */
public class PerformanceReview implements Serializable {

    private long employeeId;
    private int profileId;
    /**
     * fromJson fills these with an empty string, not null, when their keys are missing.
     */
    private String employeeJobId, employeeName, employeePhoto, jobTitle, cycle, profileName, dueDate;

    /**
     * Each stays null when the response has no sections block or no entry for that section.
     */
    private ReviewSection skills, goals, performanceAreas, generalReview;
    private boolean skillsVisible, goalsVisible, areasVisible, generalCommentVisible;

    private boolean releaseButtonVisible, releaseButtonEnabled;
    private boolean approveRejectVisible;
    private boolean released, approved, canRelease, readOnly;

    private boolean canComment, canViewComments;
    private int commentType;
    /**
     * Starts empty and is replaced only when the response carries a comments array, so fromJson
     * never leaves it null.
     */
    private ArrayList<Comment> comments = new ArrayList<>();

    private boolean canApprove;

    private int reviewId;
    private String statusText, statusRole;

    public PerformanceReview() {
    }

    /**
     * Returns the parsed review, or null if any required part is missing or malformed.
     */
    public static PerformanceReview fromJson(String json) {
        PerformanceReview pr = new PerformanceReview();
        try {

            JSONObject root = new JSONObject(json);

            // getJSONObject throws when a key is missing or is not an object, which sends parsing
            // to the catch and yields null; the opt calls fall back to defaults instead.
            JSONObject json_data = root.getJSONObject("data");
            JSONObject json_employee = json_data.getJSONObject("employee");
            // A missing id becomes 0, and a missing name or photo becomes an empty string.
            pr.setEmployeeId(json_employee.optLong("id"));
            pr.setEmployeeName(json_employee.optString("name", ""));
            pr.setEmployeePhoto(json_employee.optString("photo", ""));

            JSONObject json_job = json_data.getJSONObject("job");
            pr.setEmployeeJobId(json_job.optString("id", ""));
            pr.setEmployeeJobTitle(json_job.optString("name", ""));

            JSONObject json_profile = json_data.getJSONObject("profile");
            pr.setProfileId(json_profile.optInt("id"));
            pr.setProfileName(json_profile.optString("name", ""));
            pr.setCycle(json_profile.optString("cycle", ""));
            pr.setDueDate(json_profile.optString("dueDate", ""));

            // When sections is absent or JSON null, every section stays null and all four
            // visibility flags stay false.
            if (json_data.has("sections") && !json_data.isNull("sections")) {
                JSONObject json_sections = json_data.getJSONObject("sections");

                // Once sections is present, the roles and data objects inside it are required.
                JSONObject json_roles = json_sections.getJSONObject("roles");
                // Built in a fixed order: managers, then co-planners, then the employee.
                // ReviewSection.fromJson relies on this order when it maps co-planners to their
                // role entries.
                ArrayList<ReviewerInfo> reviewers = new ArrayList<>();

                if (json_roles.has("manager")) {
                    // optJSONArray yields null when the value is not an array, so such a role adds
                    // no reviewers.
                    JSONArray json_managers = json_roles.optJSONArray("manager");
                    if (json_managers != null) {
                        for (int i = 0; i < json_managers.length(); i++) {
                            reviewers.add(ReviewerInfo.parse(json_managers.getJSONObject(i), ReviewerRole.MANAGER.getLabel()));
                        }
                    }
                }

                if (json_roles.has("co_planner")) {
                    JSONArray json_copl = json_roles.optJSONArray("co_planner");
                    if (json_copl != null) {
                        for (int i = 0; i < json_copl.length(); i++) {
                            reviewers.add(ReviewerInfo.parse(json_copl.getJSONObject(i), ReviewerRole.COPLANNER.getLabel()));
                        }
                    }
                }

                // The employee role is a boolean flag rather than a list; when it is true, the
                // employee object parsed above supplies the reviewer's details.
                if (json_roles.has("employee") && json_roles.optBoolean("employee", false)) {
                    reviewers.add(ReviewerInfo.parse(json_employee, ReviewerRole.EMPLOYEE.getLabel()));
                }

                JSONObject json_section_data = json_sections.getJSONObject("data");

                pr.setSkillsVisible(json_section_data.optBoolean("skillsVisible", false));
                pr.setGoalsVisible(json_section_data.optBoolean("goalsVisible", false));
                pr.setAreasVisible(json_section_data.optBoolean("areasVisible", false));
                pr.setGeneralCommentVisible(json_section_data.optBoolean("generalCommentVisible", false));

                // ReviewSection.fromJson returns null on failure, so a malformed section is stored
                // as null without failing the whole review.
                if (json_section_data.has("skills") && !json_section_data.isNull("skills")) {
                    JSONObject json_skills = json_section_data.getJSONObject("skills");
                    pr.setSkills(ReviewSection.fromJson(json_skills, reviewers));

                }
                if (json_section_data.has("goals") && !json_section_data.isNull("goals")) {
                    JSONObject json_goals = json_section_data.getJSONObject("goals");
                    pr.setGoals(ReviewSection.fromJson(json_goals, reviewers));

                }
                if (json_section_data.has("performance_areas") && !json_section_data.isNull("performance_areas")) {
                    JSONObject json_areas = json_section_data.getJSONObject("performance_areas");
                    pr.setPerformanceAreas(ReviewSection.fromJson(json_areas, reviewers));
                }
                //general review reviewers: a copy of the reviewers list without the employee
                if (json_section_data.has("generalReview") && json_section_data.get("generalReview") != null) {
                    // Only reviewers are set for the general review, because nothing under
                    // generalReview is read; its disabled flag therefore stays false. The entries
                    // are the same ReviewerInfo objects as in the shared list, not copies.
                    ReviewSection section = new ReviewSection();
                    ArrayList<ReviewerInfo> rev = new ArrayList<>();
                    for (ReviewerInfo ri : reviewers) {
                        // Matches on the type label set during parsing, so only the employee entry
                        // is left out.
                        if (!ri.getType().equals(ReviewerRole.EMPLOYEE.getLabel())) {
                            rev.add(ri);
                        }
                    }
                    section.setReviewers(rev);

                    pr.setGeneralReview(section);
                }

            }

            // Each flag defaults to false when its key is missing.
            pr.setReleaseButtonVisible(json_data.optBoolean("releaseButtonIsVisible", false));
            pr.setReleaseButtonEnabled(json_data.optBoolean("releaseButtonIsEnabled", false));
            pr.setApproveRejectButtonsVisible(json_data.optBoolean("approveRejectButtonsAreVisible", false));
            pr.setReleased(json_data.optBoolean("released", false));
            pr.setCanRelease(json_data.optBoolean("canRelease", false));
            pr.setReadOnly(json_data.optBoolean("readOnly", false));
            pr.setCanViewComments(json_data.optBoolean("canViewComments", false));

            if (json_data.has("comments") && !json_data.isNull("comments")) {
                // Every element must be an object; one that is not makes getJSONObject throw, and
                // the whole review becomes null.
                JSONArray json_comments = json_data.getJSONArray("comments");
                ArrayList<Comment> comments = new ArrayList<>();
                for (int i = 0; i < json_comments.length(); i++) {
                    JSONObject json_comment = json_comments.getJSONObject(i);
                    comments.add(Comment.fromJson(json_comment));
                }
                pr.setComments(comments);
            }

            pr.setCanApprove(json_data.optBoolean("canApprove", false));
            pr.setApproved(json_data.optBoolean("approved", false));

            // optInt yields 0 when reviewId or commentType is missing or cannot be read as a
            // number.
            pr.setReviewId(json_data.optInt("reviewId"));
            pr.setCanComment(json_data.optBoolean("canComment", false));
            pr.setCommentType(json_data.optInt("commentType"));

            pr.setStatusText(json_data.optString("statusText", ""));
            pr.setStatusRole(json_data.optString("statusRole", ""));

        } catch (Exception e) {
            // The partly filled object is discarded, so callers get either a complete review or
            // null.
            SchooxUtils.logError(e);
            return null;
        }
        return pr;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeePhoto() {
        return employeePhoto;
    }

    public void setEmployeePhoto(String employeePhoto) {
        this.employeePhoto = employeePhoto;
    }

    public String getEmployeeJobId() {
        return employeeJobId;
    }

    public void setEmployeeJobId(String employeeJobId) {
        this.employeeJobId = employeeJobId;
    }

    public void setEmployeeJobTitle(String title) {
        this.jobTitle = title;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public ReviewSection getSkills() {
        return skills;
    }

    public void setSkills(ReviewSection skills) {
        this.skills = skills;
    }

    public ReviewSection getGoals() {
        return goals;
    }

    public void setGoals(ReviewSection goals) {
        this.goals = goals;
    }

    public ReviewSection getPerformanceAreas() {
        return performanceAreas;
    }

    public void setPerformanceAreas(ReviewSection performanceAreas) {
        this.performanceAreas = performanceAreas;
    }

    public ReviewSection getGeneralReview() {
        return generalReview;
    }

    public void setGeneralReview(ReviewSection generalReview) {
        this.generalReview = generalReview;
    }

    public boolean isSkillsVisible() {
        return skillsVisible;
    }

    public boolean isGoalsVisible() {
        return goalsVisible;
    }

    public boolean isAreasVisible() {
        return areasVisible;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setGeneralCommentVisible(boolean generalCommentVisible) {
        this.generalCommentVisible = generalCommentVisible;
    }

    public void setSkillsVisible(boolean skillsVisible) {
        this.skillsVisible = skillsVisible;
    }

    public void setGoalsVisible(boolean goalsVisible) {
        this.goalsVisible = goalsVisible;
    }

    public void setAreasVisible(boolean areasVisible) {
        this.areasVisible = areasVisible;
    }

    public boolean isReleaseButtonVisible() {
        return releaseButtonVisible;
    }

    public boolean isReleaseButtonEnabled() {
        return releaseButtonEnabled;
    }

    public boolean isApproveRejectVisible() {
        return approveRejectVisible;
    }

    public void setReleaseButtonVisible(boolean releaseButtonVisible) {
        this.releaseButtonVisible = releaseButtonVisible;
    }

    public void setReleaseButtonEnabled(boolean releaseButtonEnabled) {
        this.releaseButtonEnabled = releaseButtonEnabled;
    }

    /**
     * Writes approveRejectVisible, which is read back through isApproveRejectVisible.
     */
    public void setApproveRejectButtonsVisible(boolean approveRejectButtonsVisible) {
        this.approveRejectVisible = approveRejectButtonsVisible;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setCanRelease(boolean canRelease) {
        this.canRelease = canRelease;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setCanViewComments(boolean canViewComments) {
        this.canViewComments = canViewComments;
    }

    /**
     * The review pager uses this to decide whether a Comments page exists.
     */
    public boolean isCanViewComments() {
        return canViewComments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public boolean isGeneralCommentVisible() {
        return generalCommentVisible;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this review.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setCanApprove(boolean canApprove) {
        this.canApprove = canApprove;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusRole() {
        return statusRole;
    }

    public void setStatusRole(String statusRole) {
        this.statusRole = statusRole;
    }


}
