/*
 * Holds the answer bookkeeping that response types share: time spent, penalty, score, the answer's
 * real status and the status code shown in lists. Several accessor pairs reach one field: duration
 * through get/setDuration and get/setSpendTime, score through get/setScore and get/setPoints, and
 * status through setStatus and setRealStatus.
 */
package core.schoox.exams;

import java.io.Serializable;

public abstract class QuestionState implements Serializable, Cloneable {
    private int duration;
    private int penalty;
    private int score;
    private int status;
    /**
     * The state the question list shows for the question (the server's "status"); status holds
     * the answer's real state (the server's "realstatus").
     */
    private int mode;

    /**
     * New states start with a duration and penalty of 0 and a status of 4; score and mode start at
     * 0.
     */
    public QuestionState() {
        this.duration = 0;
        this.status = 4;
        this.penalty = 0;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Object.clone copies the fields one by one, and implementing Cloneable keeps it from
     * throwing.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getPenalty() {
        return this.penalty;
    }

    public int getScore() {
        return this.score;
    }

    public void setDuration(int i) {
        this.duration = i;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setPenalty(int i) {
        this.penalty = i;
    }

    public void setScore(int i) {
        this.score = i;
    }

    /**
     * Returns mode, the status shown in lists, not the real status held in status.
     */
    public int getStatusCode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRealStatus(int status) {
        this.status = status;
    }

    /** Seconds spent on the question. */
    public int getSpendTime() {
        return this.duration;
    }

    public void setSpendTime(int seconds) {
        this.duration = seconds;
    }

    /** Points the answer earned. */
    public int getPoints() {
        return this.score;
    }

    public void setPoints(int points) {
        this.score = points;
    }
}
