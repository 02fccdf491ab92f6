/*
 * Model for one saved poll answer, carried in a PollAnswerList inside PollInfo. PollPagerAdapter
 * matches its id against a question id and passes its position to that question's fragment, with
 * -1 used when no answer exists.
 */
package core.schoox.polls;

import java.io.Serializable;

/**
 * Holds the model object for a Poll Answer:
 * id, text, chosen position, selected flag
 */
public class PollAnswer implements Serializable {

    private int id;
    private String text;
    private int position;
    private boolean selected;

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(int id) {
        this.id = id;
    }
}
