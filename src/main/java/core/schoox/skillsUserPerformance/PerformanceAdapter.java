/*
 * Lists performance items as name and score rows and sends taps to an OnItemClickListener.
 * setItems diffs the new list against the current one with PerformanceDiffCallback and dispatches
 * only the changed rows. A score of -1 shows as "-" and its row ignores taps.
 */
package core.schoox.skillsUserPerformance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.PerformanceViewHolder> {

    private List<PerformanceItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public PerformanceAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class PerformanceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView scoreView;
        PerformanceItem item;

        public PerformanceViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.item_name);
            scoreView = itemView.findViewById(ViewIds.item_score);
        }
        void bind(PerformanceItem itemPerformance){
            // The bound item is kept on the holder so the click listener set up once in
            // onCreateViewHolder always sees the row's current item.
            item = itemPerformance;
            nameView.setText(itemPerformance.name);
            // For example, a score of 85 displays "85" and a score of -1 displays "-".
            scoreView.setText(itemPerformance.score == -1?"-":String.valueOf(itemPerformance.score));
        }
    }

    @Override
    public void onBindViewHolder(PerformanceViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_user_performance, parent, false);
        final PerformanceViewHolder holder = new PerformanceViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows whose score is -1 do nothing when tapped.
                if (holder.item.score != -1){
                    listener.onItemClick(holder.item);
                }
            }
        });
        return holder;
    }

    public void setItems(List<PerformanceItem> data) {
        // The diff is computed against the old list before it is replaced, then the changes are
        // dispatched to this adapter.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PerformanceDiffCallback(this.items, data));
        this.items = data;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    interface OnItemClickListener {
        void onItemClick(PerformanceItem item);
    }

}
