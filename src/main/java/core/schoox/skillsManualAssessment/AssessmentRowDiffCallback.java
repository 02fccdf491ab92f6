/*
 * Tells DiffUtil how two AssessmentRow lists differ. Rows match by id, and a matched row counts as
 * unchanged when AssessmentRow.hashCode gives the same value for both.
 */
package core.schoox.skillsManualAssessment;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class AssessmentRowDiffCallback extends DiffUtil.Callback {
    private List<AssessmentAdapter.AssessmentRow> oldRows;
    private List<AssessmentAdapter.AssessmentRow> newRows;

    public AssessmentRowDiffCallback(List<AssessmentAdapter.AssessmentRow> oldRows, List<AssessmentAdapter.AssessmentRow> newRows) {
        this.oldRows = oldRows;
        this.newRows = newRows;
    }

    @Override
    public int getNewListSize() {
        return newRows.size();
    }

    @Override
    public int getOldListSize() {
        return oldRows.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldRows.get(oldItemPosition).id == newRows.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Equal hashes are read as equal contents, so only the fields that hashCode covers can
        // mark a row changed.
        return oldRows.get(oldItemPosition).hashCode() == newRows.get(newItemPosition).hashCode();
    }
}
