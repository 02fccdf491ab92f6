/*
 * Parses a poll JSON document into a Poll that owns its questions, each with its own answer list.
 * fromJson reads the top-level flags, then walks every question and, inside it, every answer,
 * building lists that are attached only once each loop finishes. Any exception during parsing
 * makes it return null instead of a partly filled poll.
 */
package core.schoox.polls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Poll implements Serializable {
	/**
	 * -1 when the JSON has no totalParticipants key.
	 */
	private int totalParticipants;
	private boolean canDeleteAnswers;
	private boolean canViewStats;
	/**
	 * Empty until fromJson replaces it with the parsed list.
	 */
	private List<Question> questions = new ArrayList<>();

	public static Poll fromJson(String json) {
		if (json == null) return null;
		Poll poll = new Poll();

		try {
			JSONObject obj = new JSONObject(json);
			poll.setTotalParticipants(obj.optInt("totalParticipants", -1));
			poll.setCanViewStats(obj.optBoolean("canViewStats",false));
			poll.setCanDeleteAnswers(obj.optBoolean("canDeleteAnswers", false));

			// getJSONArray throws when questions is missing, which the catch turns into a null
			// result.
			JSONArray questionsJsonArray = obj.getJSONArray("questions");

			ArrayList<Question> questionArrayList = new ArrayList<>();

			for (int q = 0; q < questionsJsonArray.length(); q++) {
				JSONObject jsonQuestion = questionsJsonArray.optJSONObject(q);
				Question question = new Question();
				question.setQuestionId(jsonQuestion.optInt("id", -1));
				question.setTitle(jsonQuestion.optString("title"));
				question.setOpenEnded(jsonQuestion.optBoolean("isOpenEnded", false));
				// Unlike the other flags, a missing showAnswers defaults to true.
				question.setShowAnswers(jsonQuestion.optBoolean("showAnswers",true));
				JSONArray answerJsonArray = jsonQuestion.optJSONArray("answers");

				ArrayList<Answer> answerArrayList = new ArrayList<>();
				// A question without an answers array gives a null answerJsonArray, so length()
				// throws and the whole poll becomes null; the same happens for an array element
				// that is not an object.
				for (int a = 0; a < answerJsonArray.length(); a++) {
					JSONObject jsonAnswer = answerJsonArray.optJSONObject(a);

					Answer answer = new Answer();
					answer.setAnswerId(jsonAnswer.optInt("id", -1));
					answer.setName(jsonAnswer.optString("name", ""));
					// Open-ended questions carry no statistics per answer
					if(!question.isOpenEnded()) {
						answer.setPercentage(jsonAnswer.optString("percentage", ""));
						answer.setParticipants(jsonAnswer.optInt("participants", -1));
						answer.setResponsesPerAnswer(jsonAnswer.optInt("responsesPerAnswer", -1));
					}

					answerArrayList.add(answer);

				}

				question.setAnswers(answerArrayList);

				questionArrayList.add(question);

			}

			poll.setQuestions(questionArrayList);

		} catch (Exception ignored) {
			poll = null;
		}

		return poll;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public int getTotalParticipants() {
		return totalParticipants;
	}

	public boolean isCanDeleteAnswers() {
		return canDeleteAnswers;
	}

	public void setCanDeleteAnswers(boolean canDeleteAnswers) {
		this.canDeleteAnswers = canDeleteAnswers;
	}

	public void setCanViewStats(boolean canViewStats) {
		this.canViewStats = canViewStats;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public void setTotalParticipants(int totalParticipants) {
		this.totalParticipants = totalParticipants;
	}
}
