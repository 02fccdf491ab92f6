package core.schoox.exams;

import java.io.Serializable;

/**
 * Common base for exam entries: a title and a position, and for answer options the feedback shown
 * for them and the points they score.
 */
public abstract class ExamItem implements Serializable {

    private String title;
    private int position;
    private String feedback;
    private String label;
    /** Negative for the header rows a results list puts before the options. */
    private int id;
    private int score;

    public String getTitle() {
        return this.title;
    }

    public int getPosition() {
        return this.position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The entry's text; options with a text of their own override this. */
    public String getText() {
        return this.title;
    }

    public String getFeedback() {
        return this.feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /** The points the option scores. */
    public int getPoints() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The row kind in a results list: the header kinds are negative, options are 0. */
    public int getRowType() {
        return this.id;
    }
}
