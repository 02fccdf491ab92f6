/*
 * Holds an exam's settings and the state of one attempt as a serializable set of fields, mostly
 * with plain getters and setters. It also carries nested ExamAttempt values for sections and the
 * best attempt. Questions and answers are kept as the caller's own lists, and the two counting
 * methods walk the questions' responses and compare their statuses. A few getters read a field
 * under another name: getCourseId reads attemptCount, isAnswerLocked reads locked, and
 * getTotalPoints reads total.
 */
package core.schoox.exams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ExamAttempt implements Serializable {

    /**
     * Stored by reference in setQuestions and returned as is, so callers that index into or change
     * this list work on the same object. getCompletedCount and getSkippedCount read each
     * question's response from it.
     */
    private ArrayList<BaseQuestion> questions;
    /**
     * setAnswers and getAnswers store and return the caller's list itself, without a copy, so
     * changes made through either reference are seen by both.
     */
    private ArrayList<ExamAnswer> answers;
    private String passMessage;
    private String failMessage;
    private String instructions;
    /**
     * canRestart, canSkip, canStart, canViewResults, canSubmitWithSkipped, showScore and
     * showResultsOnce are read through getters named like the flag itself, without an is prefix.
     */
    private boolean canRestart;
    private boolean showScoreOnce;
    private String examName;
    /**
     * This field has a setter but no getter in this class. The same holds for typeId,
     * showScoreOnce, courseName, orderType, maxQuestions, canResume, bestAttempt and inProgress.
     */
    private String typeName;
    private boolean canViewResults;
    private boolean reviewable;
    private boolean canStart;
    private boolean allowEdits;
    private boolean showResultsOnce;
    /**
     * attemptsUsed, attemptCount and attempts are three separate ints, each with its own getter
     * and setter. No method here derives one from another.
     */
    private int attemptsUsed;
    private int durationMinutes;
    private boolean canSkip;
    private int typeId;
    private boolean printable;
    private String courseName;
    /**
     * Also returned by getCourseId, so setAttemptCount changes what both getters report.
     */
    private int attemptCount;
    private String dropdownTitle;
    private int maxScore;
    private boolean canResume;
    private String orderType;
    private String note;
    private String printUrl;
    private String description;
    private int waitSeconds;
    private int examId;
    private boolean passed;
    private boolean canSubmitWithSkipped;
    private boolean published;
    private boolean required;
    private boolean submitted;
    /**
     * retakeAllowed and retakeLimit are independent fields. Nothing in this class compares
     * attemptsUsed or attempts against retakeLimit.
     */
    private boolean retakeAllowed;
    private int retakeLimit;
    private int maxQuestions;
    /**
     * currentSection, section and bestAttempt are themselves ExamAttempt values. Serializing this
     * object therefore writes them too, each with all of its own fields and questions.
     */
    private ExamAttempt currentSection;
    /**
     * Read by both isLocked and isAnswerLocked, so setLocked changes both.
     */
    private boolean locked;
    private ExamAttempt section;
    private boolean showScore;
    private int attempts;
    /**
     * type and typeId are separate fields; getType reads only type.
     */
    private int type;
    /**
     * Kept as a GregorianCalendar but handed out as a Calendar. getDueDate returns this same
     * object, so changing what it returns changes the stored date.
     */
    private GregorianCalendar dueDate;
    private GregorianCalendar startedAt;
    /**
     * Read by both getTotal and getTotalPoints.
     */
    private int total;
    private int last;
    private int passingPercentage;
    private int status;
    private long timeMillis;
    private String answerText;
    private int score;
    /**
     * Only set through setAnswered and read by isAnswered; no method here derives it from the
     * questions' responses.
     */
    private boolean answered;
    private int extraPoints;
    private ExamAttempt bestAttempt;
    private boolean inProgress;

    public boolean isLocked() {
        return locked;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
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
     * Counts questions whose response is missing or has status 3 or 4, calling getQuestions() on
     * each step. For example, responses null, status 1, status 3 and status 4 give 3. Unlike
     * getSkippedCount, it does not check for a null list, so questions must be set before calling
     * it.
     */
    public int getCompletedCount() {
        int completedCount = 0;
        for (int i = 0; i < getQuestions().size(); i++)
            if (getQuestions().get(i).getResponse() == null || getQuestions().get(i).getResponse().getStatus() == 3 || getQuestions().get(i).getResponse().getStatus() == 4)
                completedCount += 1;
        return completedCount;
    }

    public int getAttemptsUsed() {
        return attemptsUsed;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    public void setCanStart(boolean canStart) {
        this.canStart = canStart;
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

    public boolean canRestart() {
        return canRestart;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean isPublished() {
        return published;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isAllowEdits() {
        return allowEdits;
    }

    public void setAttemptsUsed(int attemptsUsed) {
        this.attemptsUsed = attemptsUsed;
    }

    public boolean isRetakeAllowed() {
        return retakeAllowed;
    }

    public void setShowScoreOnce(boolean showScoreOnce) {
        this.showScoreOnce = showScoreOnce;
    }

    public boolean canSkip() {
        return canSkip;
    }

    public void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public boolean canStart() {
        return canStart;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setCurrentSection(ExamAttempt currentSection) {
        this.currentSection = currentSection;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setCanSubmitWithSkipped(boolean canSubmitWithSkipped) {
        this.canSubmitWithSkipped = canSubmitWithSkipped;
    }

    public void setCanViewResults(boolean canViewResults) {
        this.canViewResults = canViewResults;
    }

    public void setShowResultsOnce(boolean showResultsOnce) {
        this.showResultsOnce = showResultsOnce;
    }

    public void setReviewable(boolean reviewable) {
        this.reviewable = reviewable;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMaxScore() {
        return maxScore;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setAnswers(ArrayList<ExamAnswer> arrayList){
        this.answers = arrayList;
    }

    public ExamAttempt getCurrentSection() {
        return currentSection;
    }

    public void setDropdownTitle(String dropdownTitle) {
        this.dropdownTitle = dropdownTitle;
    }

    public boolean showScore() {
        return showScore;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public boolean canSubmitWithSkipped() {
        return canSubmitWithSkipped;
    }

    public boolean canViewResults() {
        return canViewResults;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean showResultsOnce() {
        return showResultsOnce;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ExamAnswer> getAnswers(){
        return this.answers;
    }

    public void setSection(ExamAttempt section) {
        this.section = section;
    }

    public String getDropdownTitle() {
        return dropdownTitle;
    }

    public void setMaxQuestions(int maxQuestions) {
        this.maxQuestions = maxQuestions;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setPassMessage(String passMessage) {
        this.passMessage = passMessage;
    }

    public boolean isRequired() {
        return required;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public int getExamId() {
        return examId;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setCanResume(boolean canResume) {
        this.canResume = canResume;
    }

    public ExamAttempt getSection() {
        return section;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public String getPassMessage() {
        return passMessage;
    }

    public void setPrintUrl(String printUrl) {
        this.printUrl = printUrl;
    }

    public void setQuestions(ArrayList<BaseQuestion> questions) {
        this.questions = questions;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setCanRestart(boolean canRestart) {
        this.canRestart = canRestart;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setAllowEdits(boolean allowEdits) {
        this.allowEdits = allowEdits;
    }

    public String getPrintUrl() {
        return printUrl;
    }

    public void setRetakeLimit(int retakeLimit) {
        this.retakeLimit = retakeLimit;
    }

    public ArrayList<BaseQuestion> getQuestions() {
        return questions;
    }

    public void setRetakeAllowed(boolean retakeAllowed) {
        this.retakeAllowed = retakeAllowed;
    }

    public int getRetakeLimit() {
        return retakeLimit;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPassingPercentage(final int passingPercentage) {
        this.passingPercentage = passingPercentage;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setTimeMillis(final long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setAnswerText(final String answerText) {
        this.answerText = answerText;
    }

    public void setScore(final int score) {
        this.score = score;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getType() {
        return type;
    }

    public Calendar getDueDate() {
        return dueDate;
    }

    public int getTotal() {
        return total;
    }

    public int getLast() {
        return last;
    }

    public int getPassingPercentage() {
        return passingPercentage;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getAnswerText() {
        return answerText;
    }

    public int getScore() {
        return score;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDueDate(GregorianCalendar dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * startedAt has no getter, so within this class it can only be set.
     */
    public void setStartedAt(GregorianCalendar startedAt) {
        this.startedAt = startedAt;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /** The course's id, which ExamParser keeps as the attempt count. */
    public int getCourseId() {
        return getAttemptCount();
    }

    /** "seeScoreSetting", which ExamParser keeps as locked: answers cannot be changed once given. */
    public boolean isAnswerLocked() {
        return isLocked();
    }

    /** The questions left without an answer: no response, or an empty one (status 3). */
    public int getSkippedCount() {
        int skipped = 0;
        // A null questions list counts as no questions, so the result is 0.
        if (questions != null) {
            for (BaseQuestion question : questions) {
                // For example, responses null, status 1, status 3 and status 4 give 2, because
                // status 4, which getCompletedCount counts, is not counted here.
                if (question.getResponse() == null || question.getResponse().getStatus() == 3) {
                    skipped++;
                }
            }
        }
        return skipped;
    }

    /** Of an attempt: the exam's full score. */
    public int getTotalPoints() {
        return total;
    }

    /** Of an attempt: points the grader added to the score. */
    public int getExtraPoints() {
        return extraPoints;
    }

    /**
     * No range check is done here; getExtraPoints returns whatever was last set, or 0 by default.
     */
    public void setExtraPoints(int extraPoints) {
        this.extraPoints = extraPoints;
    }

    public void setBestAttempt(ExamAttempt bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
