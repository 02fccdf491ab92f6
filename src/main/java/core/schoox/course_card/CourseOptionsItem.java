/*
 * Holds the option fields of one course step on top of what StepItem keeps: whether the evaluation
 * can be seen, whether the step is mandatory, flags named locked2 and visible2, a deadline and a
 * title named title3. Values are stored as given, with no checks or derived values.
 */
package core.schoox.course_card;

public class CourseOptionsItem extends StepItem {
    public boolean isLocked2() {
        return locked2;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getTitle3() {
        return title3;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public void setLocked2(boolean locked2) {
        this.locked2 = locked2;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setVisible2(boolean visible2) {
        this.visible2 = visible2;
    }

    private boolean canSeeEvaluation;
    private boolean mandatory;
    private boolean visible2;
    private boolean locked2;
    /**
     * The deadline is kept as a raw long; this class gives it no unit or range.
     */
    private long deadline;

    private String title3;

    public boolean canSeeEvaluation() {
        return canSeeEvaluation;
    }

    public void setCanSeeEvaluation(boolean canSeeEvaluation) {
        this.canSeeEvaluation = canSeeEvaluation;
    }
}
