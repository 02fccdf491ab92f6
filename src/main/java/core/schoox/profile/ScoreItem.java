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

    /*
     * As a row of the profile's activity ranking: the activity's name, the member's rank in it,
     * the points, the icon style (1 for the highlighted one) and a detail note.
     */
    public String getName() {
        return label;
    }

    public int getRank() {
        return score;
    }

    public int getPoints() {
        return maxScore;
    }

    public int getIconStyle() {
        return weight;
    }

    public String getDetail() {
        return note;
    }
}
