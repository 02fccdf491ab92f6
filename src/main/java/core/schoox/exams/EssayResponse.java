/*
 * Holds a typed essay answer. copy returns a field-by-field clone that shares the text string,
 * which cannot change in place, and returns null if cloning throws.
 */
package core.schoox.exams;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class EssayResponse extends QuestionState implements Serializable {

    String text;

    public EssayResponse copy() {
        EssayResponse response = null;
        try {
            response = (EssayResponse)this.clone();
        } catch (CloneNotSupportedException e) {
            SchooxUtils.logError(e);
        }
        return response;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
