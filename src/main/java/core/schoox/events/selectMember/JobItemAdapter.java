/*
 * Shows each TrainingOption's label in a RecyclerView row and passes taps to an optional listener.
 * Each tap reports the option, the adapter's fixed group type and the row position, so one
 * listener can serve several lists.
 */
package core.schoox.events.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;

import java.util.ArrayList;

public class JobItemAdapter extends RecyclerView.Adapter<JobItemAdapter.JobViewHolder> {
    private final ArrayList<TrainingOption> items;
    private final ItemClickListener clickListener;
    private final int groupType;


    public JobItemAdapter(ArrayList<TrainingOption> items, ItemClickListener listener, int groupType) {
        this.items = items;
        this.groupType = groupType;
        this.clickListener = listener;


    }

    @Override
    public void onBindViewHolder(final JobViewHolder holder, final int position) {
        final TrainingOption unit = items.get(position);
        // Every bind replaces the click listener, so holder.position and the captured position
        // point at the same row.
        holder.position = position;
        holder.titleView.setText(unit.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener, taps do nothing.
                if (null != clickListener) {
                    clickListener.onItemClick(items.get(holder.position), groupType, position);
                }
            }
        });

    }

    public interface ItemClickListener {

        void onItemClick(TrainingOption unit, int groupType, int position);
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false takes layout params from the RecyclerView without
        // attaching the view; RecyclerView attaches it.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_select_option, parent, false);
        return new JobViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final View itemView;
        public int position;


        public JobViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(ViewIds.name);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }


}
