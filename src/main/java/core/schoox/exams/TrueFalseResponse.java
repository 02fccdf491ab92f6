/*
 * Records selected answers as positions in the answer list: 0 for the first option, 1 for the
 * second, empty for none.
 */
package core.schoox.exams;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class TrueFalseResponse extends QuestionState {

    private ArrayList<Integer> selectedIndices = null;

    public void insertSelection(int selectedIndex, int answersSize) {
        if (selectedIndices == null)
            selectedIndices = new ArrayList<Integer>();
        // Inserts at position answersSize, shifting later entries; e.g. on [1], insertSelection(0,
        // 0) gives [0, 1], while a position past the list size throws IndexOutOfBoundsException.
        selectedIndices.add(answersSize, Integer.valueOf(selectedIndex));
    }

    public TrueFalseResponse copy() {
        TrueFalseResponse response = null;
        try {
            response = (TrueFalseResponse)this.clone();
        } catch (CloneNotSupportedException e) {
            SchooxUtils.logError(e);
        }
        // Builds a separate list so the copy and the original can change independently.
        if (selectedIndices != null) {

            ArrayList<Integer> copy = new ArrayList<>();

            for (int i = 0; i < selectedIndices.size(); ++i) {
                copy.add(selectedIndices.get(i));
            }
            response.setSelectedIndices(copy);
        } else {
            response.setSelectedIndices(null);
        }
        return response;
    }

    public ArrayList<Integer> getSelectedIndices() {
        // Creates the list lazily, so callers never get null here, even after
        // setSelectedIndices(null).
        if (selectedIndices == null)
            selectedIndices = new ArrayList<Integer>();
        return selectedIndices;
    }

    public void setSelectedIndices(ArrayList<Integer> indices) {
        this.selectedIndices = indices;
    }

}
