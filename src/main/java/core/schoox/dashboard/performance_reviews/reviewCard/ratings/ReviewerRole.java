/*
 * Lists the three reviewer roles, each with a display label; for example COPLANNER gives
 * "Co-Planner".
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

public enum ReviewerRole {

    MANAGER("Manager"),
    COPLANNER("Co-Planner"),
    EMPLOYEE("Employee");

    private String label;

    ReviewerRole(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
