/*
 * Holds one poll answer built by the poll JSON parser: an id and label, plus statistics that are
 * filled only for questions that are not open-ended, so for open-ended ones the counts stay 0 and
 * the percentage stays null.
 */
package core.schoox.polls;

import java.io.Serializable;

public class Answer implements Serializable {
	private int answerId;
	private String name;

	private int responsesPerAnswer;
	private int participants;
	private String percentage;

	public int getAnswerId() {
		return answerId;
	}

	public String getName() {
		return name;
	}

	public int getParticipants() {
		return participants;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParticipants(int participants) {
		this.participants = participants;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public void setResponsesPerAnswer(int    responsesPerAnswer) {
		this.responsesPerAnswer = responsesPerAnswer;
	}
}
