package core.schoox.skillsManualAssessment;

import core.schoox.job_training.TrainingEvaluation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One assessment as the assessment screen shows it: of a metric (type 1, date in seconds) or of a
 * job (type 2, date in milliseconds), with its value, notes, reviewer, the rating scale and, for a
 * job, the rated skills (items).
 */
public class AssessmentDetails implements Serializable {

    private int type;
    private int ratingType;
    private int stars;
    private ArrayList<TitledItem> levels;
    private TrainingEvaluation training;
    private boolean newAssessment;
    private String title;
    private int assessmentId;
    private int datesId;
    private int jobId;
    private String notes;
    private long date;
    private String byName;
    private boolean locked;
    private double value;
    private List<AssessmentItem> items = new ArrayList<>();

    /** One rated skill of the assessment. */
    public static class AssessmentItem implements Serializable {
        private int skillId;
        private String name;
        private double value;
        private double weight;
        private boolean editable;
        private boolean hasLevelInfo;

        public int getId() {
            return skillId;
        }

        public void setSkillId(int skillId) {
            this.skillId = skillId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        /** Only editable items (the skills of a job) get a row of their own. */
        public boolean isEnabled() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        /** Whether level descriptions exist for the skill. */
        public boolean isSelected() {
            return hasLevelInfo;
        }

        public void setHasLevelInfo(boolean hasLevelInfo) {
            this.hasLevelInfo = hasLevelInfo;
        }
    }

    /** 1 for a metric, 2 for a job. */
    public int getStatus() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRatingType() {
        return ratingType;
    }

    public void setRatingType(int ratingType) {
        this.ratingType = ratingType;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public ArrayList<TitledItem> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<TitledItem> levels) {
        this.levels = levels;
    }

    public TrainingEvaluation getTraining() {
        return training;
    }

    public void setTraining(TrainingEvaluation training) {
        this.training = training;
    }

    public boolean isNewAssessment() {
        return newAssessment;
    }

    public void setNewAssessment(boolean newAssessment) {
        this.newAssessment = newAssessment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The id of the assessment (of its reviewer); 0 for a new one. */
    public int getReviewerId() {
        return assessmentId;
    }

    public void setAssessmentId(int assessmentId) {
        this.assessmentId = assessmentId;
    }

    public int getDatesId() {
        return datesId;
    }

    public void setDatesId(int datesId) {
        this.datesId = datesId;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    /** The notes written with the assessment. */
    public String getSummary() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getTimestamp() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** Who made the assessment ("by ..."). */
    public String getNote() {
        return byName;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    /** A locked assessment can only be read. */
    public boolean isFlagged() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public double getAverageScore() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public List<AssessmentItem> getItems() {
        return items;
    }

    public void setItems(List<AssessmentItem> items) {
        this.items = items;
    }
}
