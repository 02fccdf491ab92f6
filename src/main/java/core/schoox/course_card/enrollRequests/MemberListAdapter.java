/*
 * Lists TrainingOption labels in a RecyclerView, one text row each. A tap reports the item, the
 * unitIndex fixed at construction and the row position to OnMemberClickListener.
 */
package core.schoox.course_card.enrollRequests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;

import java.util.ArrayList;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {
    /**
     * Kept by reference, so getItemCount always reflects the list's current size.
     */
    private final ArrayList<TrainingOption> items;
    private final OnMemberClickListener listener;
    private final int unitIndex;

    public MemberListAdapter(ArrayList<TrainingOption> items, OnMemberClickListener listener, int unitIndex) {
        this.items = items;
        this.unitIndex = unitIndex;
        this.listener = listener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.memberItem, parent, false);

        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder( MemberViewHolder holder, int position) {
        holder.position = position;
        holder.nameView.setText(items.get(position).getLabel());
        // Each bind installs a new click listener, and both position values it reports come from
        // this holder's latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if(listener!=null){
                    listener.onMemberClicked(items.get(holder.position), unitIndex, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnMemberClickListener {
        void onMemberClicked(TrainingOption item, int unitIndex, int position);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public int position;

        public MemberViewHolder( View view) {
            super(view);
            itemView = view;
            nameView = view.findViewById(ViewIds.nameText);
        }

        @Override
        public String toString() {
            // Appends the displayed label to the default holder description, which makes holders
            // easier to tell apart in logs.
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
