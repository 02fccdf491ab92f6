/*
 * Binds PerformanceItem names into RecyclerView rows and reports row taps to an ItemClickListener.
 * setItems replaces the list through PerformanceDiffCallback, so only the rows the callback sees
 * as changed are animated and rebound.
 */
package core.schoox.skillsAndJobsPerformance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.PerformanceViewHolder> {

    private List<PerformanceItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public PerformanceAdapter(ItemClickListener listener) {
        super();
        this.listener = listener;
    }

    public static class PerformanceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind, so after recycling, the click listener created once in
         * onCreateViewHolder reports the item now shown in the row.
         */
        PerformanceItem item;
        TextView titleView;

        public PerformanceViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.itemTitle);
        }

        void bind(PerformanceItem item) {
            this.item = item;
            titleView.setText(item.name);
        }
    }

    @Override
    public void onBindViewHolder(PerformanceViewHolder performanceViewHolder, int i) {
        PerformanceItem item = items.get(i);
        performanceViewHolder.bind(item);
    }

    @Override
    public PerformanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.layout_item_skills_and_jobs_performance, viewGroup, false);
        final PerformanceViewHolder holder = new PerformanceViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(holder.item);
            }
        });
        return holder;
    }

    public void setItems(List<PerformanceItem> items) {
        // The diff must be computed before the field is replaced, because the callback reads the
        // old list; the new list is then kept by reference.
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new PerformanceDiffCallback(this.items, items));
        this.items = items;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    interface ItemClickListener {
        void onItemSelected(PerformanceItem item);
    }
}
