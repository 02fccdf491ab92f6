package core.schoox.exams;

import java.io.Serializable;

/**
 * Common base for exam entries: a title and a position.
 */
public abstract class ExamItem implements Serializable {

    private String title;
    private int position;

    public String getTitle() {
        return this.title;
    }

    public int getPosition() {
        return this.position;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setPosition(int i) {
        this.position = i;
    }
}
