package core.schoox.skillsManualAssessment;

import core.schoox.job_training.TrainingEvaluation;

import java.io.Serializable;

/**
 * What the manual assessment list shows and where it is: the member assessed (and whether that is
 * the viewer), the member's loaded assessment, the menu shown ("menuJob", "menuAllSkills",
 * "menuRequiredSkills", "requestDetails"), the request open (its dates id, -1 for none) and the
 * request the screen was opened for, if any.
 */
public class AssessmentContext implements Serializable {

    private TrainingEvaluation training;
    private boolean expanded;
    private UserSkillsAssessment userAssessment;
    private String label = "";
    private int position = -1;
    private Request entry;

    public TrainingEvaluation getTraining() {
        return training;
    }

    public void setTraining(TrainingEvaluation training) {
        this.training = training;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Set when the member assessed is the viewer, who then sees the own (self) assessment. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isOwnTraining() {
        return expanded;
    }

    public UserSkillsAssessment getUserAssessment() {
        return userAssessment;
    }

    public void setUserAssessment(UserSkillsAssessment userAssessment) {
        this.userAssessment = userAssessment;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Request getEntry() {
        return entry;
    }

    public void setEntry(Request entry) {
        this.entry = entry;
    }
}
