package core.schoox.events;

import java.io.Serializable;

/**
 * One event of an event bundle (catalog). As EventJsonParser fills it, the slots are crossed:
 * description holds "from", startDate "to", endDate "location"; anonymous is registered,
 * allowRetake rejected, openEnded reserved, canTakePoll maxed, completed available and
 * canViewStats "available now"; score holds the preview mode and numOfQuestions the seats (-1
 * when not limited).
 */
public class PollDetails implements Serializable {

    private int id;
    private String title;
    private String description;
    private String startDate;
    private String endDate;
    private boolean anonymous;
    private boolean allowRetake;
    private boolean openEnded;
    private boolean canTakePoll;
    private boolean completed;
    private boolean canViewStats;
    private int score;
    private int numOfQuestions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isAllowRetake() {
        return allowRetake;
    }

    public void setAllowRetake(boolean allowRetake) {
        this.allowRetake = allowRetake;
    }

    public boolean isOpenEnded() {
        return openEnded;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public boolean isCanTakePoll() {
        return canTakePoll;
    }

    public void setCanTakePoll(boolean canTakePoll) {
        this.canTakePoll = canTakePoll;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCanViewStats() {
        return canViewStats;
    }

    public void setCanViewStats(boolean canViewStats) {
        this.canViewStats = canViewStats;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    public void setNumOfQuestions(int numOfQuestions) {
        this.numOfQuestions = numOfQuestions;
    }
}
