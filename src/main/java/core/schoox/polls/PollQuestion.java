/*
 * Serializable model of one poll question and its choices. PollPagerAdapter builds one question
 * page from each instance and looks up the saved answer by its id.
 */
package core.schoox.polls;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the model object for a Poll Question:
 * id, text, description, required flag, list-of-choices
 */
public class PollQuestion implements Serializable {
    /**
     * Matched against PollAnswer ids to find the saved answer for this question.
     */
    private int id;
    private String text;
    private String description;
    private boolean required;
    /**
     * Null until setChoices is called.
     */
    private ArrayList<PollChoice> choices;

    public ArrayList<PollChoice> getChoices() {
        return choices;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isRequired() {
        return required;
    }

    public void setChoices(ArrayList<PollChoice> choices) {
        this.choices = choices;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setText(String text) {
        this.text = text;
    }
}
