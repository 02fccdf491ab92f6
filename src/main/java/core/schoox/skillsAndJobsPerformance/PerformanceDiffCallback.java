package core.schoox.skillsAndJobsPerformance;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares lists of PerformanceItem for DiffUtil. The full hash acts as identity. PerformanceItem
 * does not override equals(), so contents count as the same only for the same instance with the
 * same id; items from a freshly built list are always rebound.
 */
public class PerformanceDiffCallback extends DiffUtil.Callback {

    private List<PerformanceItem> oldItems;
    private List<PerformanceItem> newItems;

    public PerformanceDiffCallback(List<PerformanceItem> oldItems, List<PerformanceItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity comes from the hash of all fields, so changing a name or a flag counts as a
        // different item, not an update in place.
        return oldItems.get(oldItemPosition).hashCode() == newItems.get(newItemPosition).hashCode();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).id == newItems.get(newItemPosition).id
                && oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
