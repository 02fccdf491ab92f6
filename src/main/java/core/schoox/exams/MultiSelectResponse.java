/*
 * Holds the answer values picked for a multi-select question. copy clones the object and then
 * gives the clone its own array, so changes to one copy's selections leave the other untouched.
 */
package core.schoox.exams;

import core.schoox.utils.SchooxUtils;

public class MultiSelectResponse extends QuestionState implements Cloneable {

    private String[] selections;

    public MultiSelectResponse copy() {
        MultiSelectResponse response = null;
        try {
            response = (MultiSelectResponse) this.clone();
        } catch (CloneNotSupportedException e) {
            SchooxUtils.logError(e);
        }

        // Null selections stay null in the copy instead of becoming an empty array.
        if (this.selections != null) {
            String[] copy = new String[this.selections.length];
            System.arraycopy(this.selections, 0, copy, 0, this.selections.length);
            response.setSelections(copy);
        } else {
            response.setSelections(null);
        }

        return response;
    }

    public String[] getSelections() {
        return selections;
    }

    public void setSelections(String[] selections) {
        this.selections = selections;
    }

}
