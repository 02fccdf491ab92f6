package core.schoox.polls;

import core.schoox.course_card.CourseModule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable poll description that carries questions and any saved answers. questions must be
 * set before paging.
 */
public class PollInfo implements Serializable {

    private int mode;
    private int id;
    private ArrayList<PollQuestion> questions;
    private int type;
    private boolean anonymous;
    private String title;
    private String description;
    private CourseModule courseCard;
    private boolean shared;
    private boolean locked;
    private int participantCount;
    /**
     * May be null when nothing has been answered; PollPagerAdapter checks for that.
     */
    private PollAnswerList answers;
    private boolean complianceVisible;
    private boolean started;

    public CourseModule getCourseCard() {
        return courseCard;
    }

    public String getDescription() {
        return description;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public PollAnswerList getAnswers() {
        return answers;
    }

    public int getId() {
        return id;
    }

    public ArrayList<PollQuestion> getQuestions() {
        return questions;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isComplianceVisible() {
        return complianceVisible;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setQuestions(ArrayList<PollQuestion> questions) {
        this.questions = questions;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setComplianceVisible(boolean complianceVisible) {
        this.complianceVisible = complianceVisible;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setCourseCard(CourseModule courseCard) {
        this.courseCard = courseCard;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setAnswers(PollAnswerList answers) {
        this.answers = answers;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setId(int id) {
        this.id = id;
    }

    // ---- The names a course step's poll is described under; each sets the field that
    // Activity_Poll reads for it, as the other screens that open a poll map them.

    /** The poll's summary, which is its description. */
    public void setSummary(String summary) {
        this.description = summary;
    }

    /** Whether the user has completed the poll, kept as the started flag. */
    public void setCompleted(boolean completed) {
        this.started = completed;
    }

    /** Whether the user may see the results, kept as the anonymous flag ("showStats"). */
    public void setCanViewStats(boolean canViewStats) {
        this.anonymous = canViewStats;
    }

    /** Whether the poll has open-ended questions, kept as the locked flag. */
    public void setOpenEnded(boolean openEnded) {
        this.locked = openEnded;
    }

    /** Whether the user may take the poll, kept as compliance visibility (loads the questions). */
    public void setCanTakePoll(boolean canTakePoll) {
        this.complianceVisible = canTakePoll;
    }

    /** The poll's number among the course steps, kept as the participant count ("Poll N"). */
    public void setIndex(int index) {
        this.participantCount = index;
    }
}
