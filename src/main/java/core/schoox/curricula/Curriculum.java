/*
 * Holds one curriculum's data as plain fields filled through setters, together with its ordered
 * list of steps and separate references to a current and a next step. Equality and hashing use
 * only the curriculum id, so two objects with the same id but different titles or progress count
 * as equal in sets, maps and list lookups. isOverdue works out its answer from the due date in
 * seconds against the device clock. The object is Serializable, so the steps it holds must stay
 * serializable for the whole curriculum to serialize.
 */
package core.schoox.curricula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Curriculum implements Serializable {

    private int curriculumId;
    private String title;
    private String subtitle;
    private String imageUrl;
    /**
     * toString reads 1 as multilanguage and any other value as multicourse, while the detail
     * fragment shows 0 as multi-course and any other value as multi-language, so a value such as 2
     * reads differently in the two places.
     */
    private int settings;
    /**
     * The detail fragment truncates this to an int and draws it as tenths of a 1000-step bar, so
     * 42.7 shows as 420 of 1000; 100 fills the bar.
     */
    private float progress;
    private int categoryId;
    private String categoryName;
    private long timestamp;
    private boolean enabled;
    private boolean sequential;
    private boolean enrollable;
    private boolean locked;
    private boolean hidden;
    private boolean finished;
    private int durationSeconds;
    private String author;
    /**
     * The id of the curriculum's author (its instructor), which the analytics events carry as
     * "asset_author".
     */
    private long authorId;
    private boolean started;
    private boolean completed;
    private boolean downloadable;
    /**
     * Seconds since the epoch, kept as a double; both isOverdue and the fragment cast it to long
     * before multiplying by 1000 to get milliseconds.
     */
    private double dueDate;
    private boolean required;
    private String description;
    private boolean mandatory;
    private boolean autoAdvance;
    private boolean favorite;
    private int courseCount;
    private boolean stepsAvailable;
    /**
     * currentStep and nextStep are set on their own and nothing here keeps them in step with the
     * steps list; the fragment works out its own current step from the list.
     */
    private CurriculumStep currentStep;
    private CurriculumStep nextStep;
    /**
     * Starts as an empty list so addStep and getSteps work without setSteps; the fragment calls
     * isEmpty on it, so a null list set through setSteps would throw there.
     */
    private List<CurriculumStep> steps = new ArrayList<>();
    private boolean hasPrerequisites;
    private boolean prerequisitesCompleted;

    public boolean hasPrerequisites() {
        return hasPrerequisites;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public boolean isEnrollable() {
        return enrollable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isRequired() {
        return required;
    }

    public void setHasPrerequisites(boolean hasPrerequisites) {
        this.hasPrerequisites = hasPrerequisites;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(double dueDate) {
        this.dueDate = dueDate;
    }

    public void setEnrollable(boolean enrollable) {
        this.enrollable = enrollable;
    }

    public void setCurrentStep(CurriculumStep currentStep) {
        this.currentStep = currentStep;
    }

    public void setStepsAvailable(boolean stepsAvailable) {
        this.stepsAvailable = stepsAvailable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    /**
     * Appends to whatever list is held now, which after setSteps is the caller's own list, so that
     * list must accept additions.
     */
    public void addStep(CurriculumStep step) {
        steps.add(step);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Stores the given reference rather than a copy, so later changes to the caller's list show up
     * here and the other way round.
     */
    public void setSteps(List<CurriculumStep> steps) {
        this.steps = steps;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isStarted() {
        return started;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * The exact-class check means an instance of a subclass never equals a plain Curriculum, even
     * with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || (obj.getClass() != Curriculum.class)) {
            return false;
        }

        return this.curriculumId == ((Curriculum)obj).curriculumId;
    }

    public String getDescription() {
        return description;
    }

    public void setSequential(boolean sequential) {
        this.sequential = sequential;
    }

    public double getDueDate() {
        return dueDate;
    }

    public void setSettings(int settings) {
        this.settings = settings;
    }

    public CurriculumStep getCurrentStep() {
        return currentStep;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals, so equal curricula always share a hash code.
        return Objects.hash(curriculumId);
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setNextStep(CurriculumStep nextStep) {
        this.nextStep = nextStep;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getAuthor() {
        return author;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getSettings() {
        return settings;
    }

    /**
     * Does the same as setSteps: it replaces the list reference without copying.
     */
    public void setSteps2(List<CurriculumStep> steps) {
        this.steps = steps;
    }

    public CurriculumStep getNextStep() {
        return nextStep;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public float getProgress() {
        return progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list; callers that add or remove items change this curriculum's steps
     * directly.
     */
    public List<CurriculumStep> getSteps() {
        return steps;

    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;

    }

    @Override
    public String toString()
    {
        // Builds a multi-line debug string with one tab-indented field per line; it leaves out the
        // step list and all boolean flags.
        return "S_Curriculum [" +
                "\n\tid:" + curriculumId +
                "\n\ttitle:" + title +
                "\n\timage:" + imageUrl +
                "\n\tsettings:" + (settings == 1 ? "multilanguage" : "multicourse") +
                "\n\tprogress:" + progress +
                "\n\tcategoryId:" + categoryId +
                "\n\tcategoryString:" + categoryName +
                "\n]";
    }

    public String getTitle() {
        return title;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isStepsAvailable() {
        return stepsAvailable;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Whether the user has completed all of the curriculum's prerequisites. */
    public boolean isPrerequisitesDone() {
        return prerequisitesCompleted;
    }

    public void setPrerequisitesDone(boolean prerequisitesCompleted) {
        this.prerequisitesCompleted = prerequisitesCompleted;
    }

    /** Whether the due date has passed; the due date is in seconds, 0 when there is none. */
    public boolean isOverdue() {
        // The cast comes before the multiplication so the milliseconds are computed in long
        // arithmetic; a due date of 1500000000.9 becomes 1500000000000 ms before it is compared
        // with the clock, and a due date of 0 or less is never overdue.
        return dueDate > 0 && (long) dueDate * 1000 < System.currentTimeMillis();
    }
}
