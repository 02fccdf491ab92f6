/*
 * A serializable record of one training task as seen for a trainee. It covers ids, name, title and
 * subtitle, and status flags such as submitted, overdue and passed. It also holds the trainer and
 * trainee dates, trainer details, the linked performances and a user. Values are only stored and
 * returned, with no validation or computation. toString gathers the identifying fields, trainer
 * data, the nested performance and the user into one string.
 */
package core.schoox.job_training;

import java.io.Serializable;
import java.util.ArrayList;

import core.schoox.login.User;

public class TrainingTask implements Serializable {
	private String subtitle;
 	private String title;
	private boolean submitted;
	private boolean overdue;
	private boolean locked;
	private boolean archived;
	private int id;
	private int position;
	private int trainingId;
	private String name;
	private int trainerId;
	private int retries;
	private boolean enabled;
	private int orderId;
	private long creationDate = 0;
	/**
	 * The setter stores the caller's list reference and the getter returns that same reference.
	 * Later changes made through either side are therefore seen by both.
	 */
	private ArrayList<TaskPerformance> performances;
	/**
	 * Both dates are doubles that start at 0 until their setters are called.
	 */
	private double trainerDate = 0;
	private String trainerName;
	private double traineeDate = 0;
	/**
	 * This single performance is set apart from the performances list, and nothing here keeps the
	 * two consistent.
	 */
	private TaskPerformance performance;
	private String comment;
	private boolean passed;
	private boolean reviewed;
	private float rating;
	/**
	 * As a field of a Serializable class, a non-null user is written with the task, so User must
	 * be serializable for that to succeed.
	 */
	private User user;

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}

	
	@Override
	public String toString() {
		// Nested objects go through their own toString, so performance appears in its bracketed
		// form; any null field prints as "null".
		return "STask [id=" + id + ", trainingId=" + trainingId + ", name="
				+ name + ", orderId=" + orderId + ", creationDate="
				+ creationDate + ", trainerDate=" + trainerDate
				+ ", traineeDate=" + traineeDate + ", performance="
				+ performance + ", trainerId=" + trainerId + ", trainerName="
				+ trainerName + ", comment=" + comment + ", user=" + user
				+ "]";
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public void setPerformance(TaskPerformance performance) {
		this.performance = performance;
	}

	public void setPerformances(ArrayList<TaskPerformance> performances) {
		this.performances = performances;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setTraineeDate(double traineeDate) {
		this.traineeDate = traineeDate;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTrainerDate(double trainerDate) {
		this.trainerDate = trainerDate;
	}

	public void setTrainerId(int trainerId) {
		this.trainerId = trainerId;
	}

	public void setTrainerName(String trainerName) {
		this.trainerName = trainerName;
	}

	public void setTrainingId(int trainingId) {
		this.trainingId = trainingId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public void setScore(double score) {
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TaskPerformance getPerformance() {
		return performance;
	}

	public ArrayList<TaskPerformance> getPerformances() {
		return performances;
	}

	public int getRetries() {
		return retries;
	}

	public double getTraineeDate() {
		return traineeDate;
	}

	public double getTrainerDate() {
		return trainerDate;
	}

	public String getTrainerName() {
		return trainerName;
	}

	public int getTrainingId() {
		return trainingId;
	}

	public int getPosition() {
		return position;
	}

	public boolean isOverdue() {
		return overdue;
	}

	public boolean isPassed() {
		return passed;
	}

	public boolean isSubmitted() {
		return submitted;
	}

}
