package core.schoox.profile;

import java.io.Serializable;

/**
 * Serializable score record; score, max score and weight are kept as plain ints.
 */
public class ScoreItem implements Serializable {
    private String label;
    private int score;
    private int maxScore;
    private int weight;
    private String note;

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public int getScore() {
        return score;
    }

    /**
     * No check ties score to maxScore, so a caller dividing by it must handle zero.
     */
    public int getMaxScore() {
        return maxScore;
    }


    public int getWeight() {
        return weight;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
