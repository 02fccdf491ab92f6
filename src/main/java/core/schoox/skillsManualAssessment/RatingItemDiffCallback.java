/*
 * Tells DiffUtil how two SkillsManualAdapter.ListItem lists differ. Items match by itemId, and a
 * matched item counts as unchanged only when its type is the same and both items give the same
 * hashCode.
 */
package core.schoox.skillsManualAssessment;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class RatingItemDiffCallback extends DiffUtil.Callback {
    private List<SkillsManualAdapter.ListItem> oldList;
    private List<SkillsManualAdapter.ListItem> newList;

    public RatingItemDiffCallback(List<SkillsManualAdapter.ListItem> oldList, List<SkillsManualAdapter.ListItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).itemId == newList.get(newItemPosition).itemId;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SkillsManualAdapter.ListItem oldItem = oldList.get(oldItemPosition), newItem = newList.get(newItemPosition);
        // The type check runs first, so items whose type changed count as changed even if their
        // hashes collide.
        return oldItem.type == newItem.type && oldItem.hashCode() == newItem.hashCode();
    }
}
