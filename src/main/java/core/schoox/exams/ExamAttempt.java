package core.schoox.exams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable exam state with a question list, answers and many flags. Most members are plain
 * storage.
 */
public class ExamAttempt implements Serializable {

    private ArrayList<BaseQuestion> questions;
    private ArrayList<ExamAnswer> answers;
    private String title;
    private String category;
    private String instructions;
    private boolean shuffled;
    private boolean randomized;
    private String examName;
    private String description;
    private boolean timed;
    private boolean reviewable;
    private boolean allowBack;
    private boolean allowEdits;
    private boolean proctored;
    private int questionLimit;
    private int durationMinutes;
    private boolean started;
    private int timeLimit;
    private boolean completed;
    private String summary;
    private int attemptCount;
    private String label;
    private int maxScore;
    private boolean flagged;
    private String comment;
    private String note;
    private String remarks;
    private String feedback;
    private int remaining;
    private int position;
    private boolean passed;
    private boolean closed;
    private boolean published;
    private boolean required;
    private boolean submitted;
    private boolean hidden;
    private int progress;
    private int index;
    private ExamAttempt2 currentSection;
    private boolean locked;
    private ExamAttempt2 section;
    private boolean evaluated;

    public boolean isLocked() {
        return locked;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public String getNote() {
        return note;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public String getExamName() {
        return examName;
    }

    /**
     * Counts questions with no response, or with response status 3 or 4. An unanswered question
     * (null response) is counted too. The list must be set first, or getQuestions() returns null
     * and this throws.
     */
    public int getCompletedCount() {
        int completedCount = 0;
        // getQuestions() is read on every check. Replacing the list while this loop runs changes
        // what it counts.
        for (int i = 0; i < getQuestions().size(); i++)
            if (getQuestions().get(i).getResponse() == null || getQuestions().get(i).getResponse().getStatus() == 3 || getQuestions().get(i).getResponse().getStatus() == 4)
                completedCount += 1;
        return completedCount;
    }

    public int getQuestionLimit() {
        return questionLimit;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    public boolean isReviewable() {
        return reviewable;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isPublished() {
        return published;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAllowEdits() {
        return allowEdits;
    }

    public void setQuestionLimit(int questionLimit) {
        this.questionLimit = questionLimit;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setRandomized(boolean randomized) {
        this.randomized = randomized;
    }

    public boolean isStarted() {
        return started;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public boolean isAllowBack() {
        return allowBack;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setCurrentSection(ExamAttempt2 currentSection) {
        this.currentSection = currentSection;
    }

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setTimed(boolean timed) {
        this.timed = timed;
    }

    public void setProctored(boolean proctored) {
        this.proctored = proctored;
    }

    public void setReviewable(boolean reviewable) {
        this.reviewable = reviewable;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setAnswers(ArrayList<ExamAnswer> arrayList){
        this.answers = arrayList;
    }

    public ExamAttempt2 getCurrentSection() {
        return currentSection;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isTimed() {
        return timed;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isProctored() {
        return proctored;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getFeedback() {
        return feedback;
    }

    public ArrayList<ExamAnswer> getAnswers(){
        return this.answers;
    }

    public void setSection(ExamAttempt2 section) {
        this.section = section;
    }

    public String getLabel() {
        return label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCategory() {
        return category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRequired() {
        return required;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public int getPosition() {
        return position;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public ExamAttempt2 getSection() {
        return section;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getTitle() {
        return title;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setQuestions(ArrayList<BaseQuestion> questions) {
        this.questions = questions;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setAllowEdits(boolean allowEdits) {
        this.allowEdits = allowEdits;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public ArrayList<BaseQuestion> getQuestions() {
        return questions;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getProgress() {
        return progress;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
