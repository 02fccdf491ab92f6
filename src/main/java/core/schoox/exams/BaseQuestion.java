/*
 * Holds the state shared by exam questions: position, points, difficulty, text, optional hint and
 * comment, answer items and the learner's response, all through plain accessors with no checks.
 * TrueFalseQuestion overrides the index and points accessors with its own fields. The true/false
 * screen reads hint, comment, skipped flag and answers from here to build its view.
 */
package core.schoox.exams;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseQuestion implements Serializable, Cloneable {

    private int index;
    private boolean shuffled;
    private int points;
    private int difficulty;
    private String text;
    /**
     * Stays null when the question has no hint; the true/false screen then hides its hint icon.
     */
    private String hint = null;
    private String comment = null;
    private boolean skipped = false;
    private ArrayList<ExamItem> answers;
    /**
     * Null means no stored response; the true/false screen then starts from a new, empty
     * TrueFalseResponse.
     */
    private QuestionState response;

    public void setSkipped(boolean skipped){
        this.skipped = skipped;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ArrayList<ExamItem> getAnswers() {
        return answers;
    }

    public QuestionState getResponse() {
        return response;
    }

    public int getIndex() {
        return index;
    }

    public String getHint() {
        return hint;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getText() {
        return text;
    }

    public int getPoints() {
        return points;
    }

    public String getComment() {
        return comment;
    }

    public boolean getSkipped(){
        return skipped;
    }

    public void setAnswers(ArrayList<ExamItem> answers) {
        this.answers = answers;
    }

    public void setResponse(QuestionState response) {
        this.response = response;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

}
