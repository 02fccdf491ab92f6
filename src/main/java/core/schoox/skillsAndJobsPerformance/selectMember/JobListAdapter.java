/*
 * Lists training options (units or jobs) in a RecyclerView, showing each option's label. A tap
 * hands the option, the mode given at construction and the tapped position to the listener. The
 * adapter reads the list it was given and does not change it.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;

import java.util.ArrayList;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.ViewHolder> {

    private final ArrayList<TrainingOption> items;
    private final ItemClickListener itemListener;
    private final int mode;

    public JobListAdapter(ArrayList<TrainingOption> items, ItemClickListener itemClickListener, int mode) {
        this.items = items;
        this.mode = mode;
        this.itemListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The holder records the position it is bound to, so the click handler can look up the
        // current item.
        holder.position = position;
        holder.titleView.setText(items.get(position).getLabel());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (itemListener != null) {
                    itemListener.onItemClick(items.get(holder.position), mode, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_job, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {

        void onItemClick(TrainingOption option, int mode, int position);

    }

    /**
     * Keeps the row's root view, which takes clicks, and its title text view. The position field
     * is set on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public int position;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(ViewIds.name_text);
        }

        @Override
        public String toString() {
            // Adds the shown title to the default text so that a holder can be identified in logs.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
