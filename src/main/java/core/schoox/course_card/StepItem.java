/*
 * Holds the display and progress data of one course step as private fields with setters and, for
 * most of them, getters; there is no logic beyond toString and two alias getters. Being abstract,
 * every instance is a subclass, and Serializable lets it travel inside a Bundle or Intent.
 */
package core.schoox.course_card;

import java.io.Serializable;

public abstract class StepItem implements Serializable {

    private String stepType;
    private String iconUrl;
    private String blockMessage;
    /**
     * Kept apart from completed; setting one does not change the other.
     */
    private boolean attended;
    private String title;
    /**
     * Also returned by getId.
     */
    private int stepId;
    private String subtitle;
    private String message;
    private boolean enabled;
    private boolean completed;
    /**
     * Also returned by getIndex, and printed by toString.
     */
    private int incrementedIndex;
    private int duration;
    /**
     * Separate from blockMessage; each is set on its own.
     */
    private boolean locked;
    private boolean visible;
    private boolean optional;
    private int position;
    private int progress;

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setMessage(String message) { this.message = message; }
    public void setIncrementedIndex(int incrementedIndex) { this.incrementedIndex = incrementedIndex; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    /**
     * Visibility is set separately by setVisible.
     */
    public void setEnabled(boolean enabled) {this.enabled = enabled; }
    public void setVisible(boolean visible) {this.visible = visible; }
    public void setLocked(boolean locked) {this.locked = locked; }
    public void setCompleted(boolean completed) {this.completed = completed; }
    public void setPosition(int position) { this.position = position; }
    public void setOptional(boolean optional) { this.optional = optional; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getSubtitle() { return subtitle; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public int getStepId() { return stepId; }
    public int getIncrementedIndex() { return incrementedIndex; }
    public int getDuration() { return duration; }
    public boolean isEnabled() { return enabled; }
    public boolean isLocked() { return locked; }
    public boolean isCompleted() { return completed; }
    public int getProgress() { return progress; }

    @Override
    public String toString() {
        // Example: stepId 4, title Intro and incrementedIndex 2 give "id:4, title:Intro,
        // incrementedIndex:2 type:class" followed by the subclass name, so steps of different
        // types print differently.
        return new String() + "id:" + stepId + ", title:" + title + ", incrementedIndex:" + incrementedIndex + " type:" + this.getClass();
    }

    /** The step's id; the same value as getStepId. */
    public int getId() { return getStepId(); }
    /** The step's display index. */
    public int getIndex() { return incrementedIndex; }
    /** The step's type as the server names it; with the id it identifies a step. */
    public String getStepType() { return stepType; }
    public void setStepType(String stepType) { this.stepType = stepType; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    /** Why the step is locked; empty once it is unlocked. */
    public String getBlockMessage() { return blockMessage; }
    public void setBlockMessage(String blockMessage) { this.blockMessage = blockMessage; }
    /** Whether the user has attended (completed) the step. */
    public boolean isAttended() { return attended; }
    public void setAttended(boolean attended) { this.attended = attended; }
}
