/*
 * A serializable data holder for one training evaluation. It carries a name, description, score, a
 * trainer and a trainee performance label, a comment, and evaluated, editable, published, required
 * and completed flags. Every value is written and read through plain accessors, with no checks or
 * derived values.
 */
package core.schoox.job_training;

import java.io.Serializable;

public class TrainingEvaluation  implements Serializable{
	private long id;
	private boolean evaluated;
	private String name;
	private String description;
	private double score;
	/**
	 * Because the class is Serializable, a non-null ScoreLabel stored here is written along with
	 * the evaluation and must itself be serializable, or writing the object fails. Both labels
	 * stay null until set.
	 */
	private ScoreLabel trainerPerformance;
	private ScoreLabel traineePerformance;
	private String comment;
	/**
	 * These flags are independent booleans that default to false; no code here ties one to
	 * another, for example completed to evaluated.
	 */
	private boolean editable;
	private boolean published;
	private boolean required;
	private boolean completed ;

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ScoreLabel getTrainerPerformance() {
		return trainerPerformance;
	}

	public ScoreLabel getTraineePerformance() {
		return traineePerformance;
	}

	public double getScore() {
		return score;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public long getId() {
		return id;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public boolean isPublished() {
		return published;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isCompleted() {
		return completed ;
	}

	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setTrainerPerformance(ScoreLabel trainerPerformance) {
		this.trainerPerformance = trainerPerformance;
	}

	public void setTraineePerformance(ScoreLabel traineePerformance) {
		this.traineePerformance = traineePerformance;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}
}
