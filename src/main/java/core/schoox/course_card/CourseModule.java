/*
 * Adds a module's sequence number, completion and lock state, a poll id and a results string to
 * LectureProgress. It keeps the unlock steps list in its own field.
 */
package core.schoox.course_card;

import java.util.List;

public class CourseModule extends LectureProgress {
    private int pollId;
    private String results;
    private int sequence;
    private boolean completed;
    private boolean locked;
    private List<CodeLabel> items;

    public boolean isCompleted() {
        return completed;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getUnlockSteps.
     */
    @Override
    public void setUnlockSteps(List<CodeLabel> items) {
        this.items = items;
    }

    @Override
    public List<CodeLabel> getUnlockSteps() {
        return items;
    }

    public int getPollId() {
        return pollId;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }
}
