/*
 * Builds one section's reviewer entries. fromJson copies each reviewer from the shared list and
 * pairs it with a role entry from the section's JSON. The entry a reviewer gets depends on its
 * position in the shared list, so the list must be ordered managers first, then co-planners, then
 * the employee.
 */
package core.schoox.dashboard.performance_reviews.reviewCard;

import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewerRole;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewerInfo;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewSection implements Serializable {

    private boolean disabled;
    private ArrayList<ReviewerInfo> reviewers = new ArrayList<>();

    public ReviewSection() {
    }

    /**
     * Example: with reviewers M, M, C, E, managerCount is 2. The managers take manager[0] and
     * manager[1], the co-planner at index 2 takes co_planner[2 - 2] = co_planner[0], and the
     * employee takes the employee string. A missing array entry gives "-", and a missing manager
     * or co_planner array drops those reviewers from the section.
     */
    public static ReviewSection fromJson(JSONObject json, ArrayList<ReviewerInfo> reviewers_basic) {
        ReviewSection section = new ReviewSection();
        ArrayList<ReviewerInfo> reviewers_new = new ArrayList<>();
        try {
            int managerCount = 0;
            for (ReviewerInfo basic : reviewers_basic) {
                if (ReviewerRole.MANAGER.getLabel().equals(basic.getType())) {
                    managerCount++;
                }
            }
            for (int i = 0; i < reviewers_basic.size(); i++) {

                // A fresh object per section, so setting its role leaves the shared entry
                // untouched.
                ReviewerInfo ri = new ReviewerInfo();

                ri.setType(reviewers_basic.get(i).getType());
                ri.setName(reviewers_basic.get(i).getName());
                ri.setPhoto(reviewers_basic.get(i).getPhoto());
                ri.setId(reviewers_basic.get(i).getId());

                JSONArray json_managers = json.optJSONArray("manager");
                if (ri.getType().equals(ReviewerRole.MANAGER.getLabel()) && json_managers != null) {
                    // Using i directly works because managers come first, so a manager's position
                    // in the list equals its index among managers.
                    ri.setRole(json_managers.optString(i, "-"));
                    reviewers_new.add(ri);
                }

                if (ri.getType().equals(ReviewerRole.COPLANNER.getLabel())) {
                    JSONArray json_coplanners = json.optJSONArray("co_planner");
                    if (json_coplanners != null) {
                        // co-planners follow the managers in the reviewers list
                        int v = i - managerCount;
                        ri.setRole(json_coplanners.optString(v, "-"));
                        reviewers_new.add(ri);
                    }
                }


                if (ri.getType().equals(ReviewerRole.EMPLOYEE.getLabel())) {
                    ri.setRole(json.optString("employee", "-"));
                    reviewers_new.add(ri);
                }
            }

            section.setReviewers(reviewers_new);
            // disabled is required; without it the section fails to parse and null is returned.
            section.setDisabled(json.getBoolean("disabled"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return section;
    }


    public ArrayList<ReviewerInfo> getReviewers() {
        return reviewers;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setReviewers(ArrayList<ReviewerInfo> reviewers) {
        this.reviewers = reviewers;
    }
}
