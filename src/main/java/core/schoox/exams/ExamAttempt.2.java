package core.schoox.exams;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Attempt data kept as a Serializable so it can go in Bundles. It has no checks: every setter
 * stores its value as given.
 */
public class ExamAttempt implements Serializable {

	private int attempts;
	private int type;
	private GregorianCalendar dueDate;
	private int attemptCount;
	private GregorianCalendar startedAt;
	private int total;
	private int points;
	private int sequence;
	private int status;
	private int maxScore;
	private String note;
	private long timeMillis;
	private String answerText;
	private int timeSpent;
	private boolean answered;

	public ExamAttempt() {

	}

	public void setSequence(final int sequence) {
		this.sequence = sequence;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public void setMaxScore(final int maxScore) {
		this.maxScore = maxScore;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public void setTimeMillis(final long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public void setAnswerText(final String answerText) {
		this.answerText = answerText;
	}

	public void setTimeSpent(final int timeSpent) {
		this.timeSpent = timeSpent;
	}

	public int getAttempts() {
		return attempts;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the stored calendar itself, so changes made by a caller show up in this object.
	 */
	public Calendar getDueDate() {
		return dueDate;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public int getTotal() {
		return total;
	}

	public int getPoints() {
		return points;
	}

	public int getSequence() {
		return sequence;
	}

	public int getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getAnswerText() {
		return answerText;
	}

	public int getTimeSpent() {
		return timeSpent;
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

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	/**
	 * startedAt has no getter and maxScore (setMaxScore) has no getter either, so within this
	 * class both can only be set.
	 */
	public void setStartedAt(GregorianCalendar startedAt) {
		this.startedAt = startedAt;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}
}
