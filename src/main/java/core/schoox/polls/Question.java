/*
 * Holds one poll question as built by the poll JSON parser: its id, title, open-ended and
 * show-answers flags, and its list of answers.
 */
package core.schoox.polls;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {


	public ArrayList<Answer> getAnswers() {
		return answers;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isOpenEnded() {
		return openEnded;
	}

	public boolean isShowAnswers() {
		return showAnswers;
	}

	private int questionId;
	private String title;
	private boolean openEnded;
	private boolean showAnswers;

	public void setAnswers(ArrayList<Answer> answers) {
		this.answers = answers;
	}

	/**
	 * Null until setAnswers runs; the parser sets it for every question of a poll it returns.
	 */
	private ArrayList<Answer> answers;

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setOpenEnded(boolean openEnded) {
		this.openEnded = openEnded;
	}

	public void setShowAnswers(boolean showAnswers) {
		this.showAnswers = showAnswers;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
