/*
 * A StepItem that also carries a label, a count, a type, a sequence index and several flags, and
 * that maps two inherited properties onto its own fields: the step id is stored in level and the
 * lock state in selected. Calls to getStepId, setStepId, isLocked or setLocked on this item
 * therefore use these fields.
 */
package core.schoox.course_card;

public class SelectionItem extends StepItem {
    private int type;
    private int sequenceIndex;
    private boolean registered;
    private int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Reads the field named optional2, which setOptional2 sets.
     */
    public boolean isOptional() {
        return optional2;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private String label;

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setOptional2(boolean optional2) {
        this.optional2 = optional2;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private boolean flagged;
    private boolean optional2;
    private int level;
    private boolean selected;
    private boolean active;

    @Override
    public int getStepId() {
        return level;
    }

    /**
     * Locking and selection share one field: setLocked(true) makes isLocked return true, and no
     * other method here changes it.
     */
    @Override
    public boolean isLocked() {
        return selected;
    }

    @Override
    public void setLocked(boolean locked) {
        this.selected = locked;
    }

    @Override
    public void setStepId(int stepId) {
        this.level = stepId;
    }

    /** The level, which this class keeps as its step id. */
    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSequenceIndex() {
        return sequenceIndex;
    }

    public void setSequenceIndex(int sequenceIndex) {
        this.sequenceIndex = sequenceIndex;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
