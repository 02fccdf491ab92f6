/*
 * Pairs a user's answer text with the id of the recovery question it answers.
 * SavePasswordRecoveryTask sends each pair as a "question" and "answer" field.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

public class RecoveryAnswer {

    private String answer;
    private int questionId;

    public String getAnswer() {
        return answer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }
}
