/*
 * Shows a list of goals, each with its title, an org-node line and a coloured progress bar, and
 * reports taps through ProgressItemListener. setItems replaces the list and refreshes it.
 * onBindViewHolder turns each goal's progress into a bar value and picks a drawable by range.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.goalListing.Goal2;

import java.util.ArrayList;

public class GoalProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Goal2> items = new ArrayList<>();
    private ProgressItemListener listener;

    /**
     * Clicks call this listener without a null check, so it must be non-null before any row is
     * tapped.
     */
    GoalProgressAdapter(ProgressItemListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Goal2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Goal2 goal = items.get(position);
        Context context = holder.itemView.getContext();
        final ProgressViewHolder viewHolder = (ProgressViewHolder) holder;

        viewHolder.titleView.setText(goal.getTitle());
        // An empty org-node title hides the subtitle but keeps its space, since an INVISIBLE view
        // still takes part in layout.
        viewHolder.subtitleView.setVisibility("".equalsIgnoreCase(goal.getOrgNodeTitle()) ? View.INVISIBLE : View.VISIBLE);
        viewHolder.subtitleView.setText(goal.getOrgNodeLabel() + " " + goal.getOrgNodeTitle());

        // progress is scaled to 0..1000; each third of that range has its own drawable
        long progress = Math.min(goal.getProgress() * 10L, 1000L);

        Drawable progressDrawable;

        // The long product keeps large inputs from overflowing, and the cap holds values above 100
        // at the top, e.g. 120 becomes 1200, then 1000. Ranges: 33 gives 330, low; 50 gives 500,
        // medium; 66 gives 660, still medium; 67 gives 670, high.
        if (progress <= 333L) {
            progressDrawable = ContextCompat.getDrawable(context, DrawableIds.progressLow);
        } else if (progress < 666L) {
            progressDrawable = ContextCompat.getDrawable(context, DrawableIds.progressMedium);
        } else {
            progressDrawable = ContextCompat.getDrawable(context, DrawableIds.progressHigh);
        }

        // Set on every bind because a recycled row may still hold the drawable for another range.
        viewHolder.progressBar.setProgressDrawable(progressDrawable);
        viewHolder.progressBar.setProgress((int) progress);

        // The goal is captured on each bind, so a recycled row reports the goal it currently
        // shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(goal);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.goalProgressItem, parent, false);
        return new ProgressViewHolder(v);
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(ViewIds.goalTitle);
            subtitleView = (TextView) v.findViewById(ViewIds.goalSubtitle);
            progressBar = (ProgressBar) v.findViewById(ViewIds.goalProgressBar);
        }
    }

    public interface ProgressItemListener {
        void onItemClicked(Goal2 item);
    }
}
