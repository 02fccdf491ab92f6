/*
 * Tells DiffUtil how to compare two PerformanceItem lists. Rows are the same item when their ids
 * match, and their contents are unchanged when their hash codes are equal.
 */
package core.schoox.skillsUserPerformance;

import java.util.List;

import androidx.recyclerview.widget.DiffUtil;

public class PerformanceDiffCallback extends DiffUtil.Callback {
    private List<PerformanceItem> oldItems;
    private List<PerformanceItem> newItems;

    public PerformanceDiffCallback(List<PerformanceItem> oldItems, List<PerformanceItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Equal hash codes count as unchanged content, so the row is not rebound.
        return oldItems.get(oldItemPosition).hashCode() == newItems.get(newItemPosition).hashCode();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).id == newItems.get(newItemPosition).id;
    }

}
