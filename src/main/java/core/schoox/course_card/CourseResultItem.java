/*
 * Holds a course step's result on top of StepItem: a status string, an int score, note and comment
 * texts, a qualified flag, a title named title2 and a last-updated value kept as a long. Setters
 * store values as given, and only the lock state is derived.
 */
package core.schoox.course_card;

public class CourseResultItem extends StepItem {

    private long lastUpdated;

    public boolean isQualified() {
        return qualified;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getTitle2() {
        return title2;
    }

    public String getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public String getNote() {
        return note;
    }

    public String getComment() {
        return comment;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    private String title2;

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    private boolean qualified;
    private String status;
    private int score;
    private String note;
    private String comment;

    /**
     * Locked only when the status is "pass" in any letter case: "PASS" or "Pass" lock the item,
     * "failed" does not, and a null status gives false because equalsIgnoreCase returns false for
     * null.
     */
    @Override
    public boolean isLocked() {
        return "pass".equalsIgnoreCase(status);
    }
}
