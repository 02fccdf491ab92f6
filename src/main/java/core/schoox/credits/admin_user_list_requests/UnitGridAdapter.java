/*
 * Shows the labels of a list of units or jobs in a RecyclerView and reports taps. A tap reports
 * the tapped item, the type fixed at construction, and the item's position. The list object is
 * kept as given, and the listener may be null, in which case taps are ignored.
 */
package core.schoox.credits.admin_user_list_requests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;

import java.util.ArrayList;

public class UnitGridAdapter extends RecyclerView.Adapter<UnitGridAdapter.UnitViewHolder> {
    private final ArrayList<TrainingOption> items;
    private final OnUnitClickListener listener;
    private final int type;
    /**
     * Holds the title view, and the position it was last bound to so the click handler can find
     * its item.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public int position;

        public UnitViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(ViewIds.title_text);
        }

        @Override
        public String toString() {
            // Adds the shown label to the default text, which helps when logging holders.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public UnitGridAdapter(ArrayList<TrainingOption> items, OnUnitClickListener listener, int pType) {
        this.items = items;
        type = pType;
        this.listener = listener;
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.unit_list_item, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UnitViewHolder holder, final int position) {
        // Updated on every bind, so a recycled holder looks up the item it currently shows.
        holder.position = position;
        holder.titleView.setText(items.get(position).getLabel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The item comes from holder.position and the reported pos from the bind-time
                    // position; both are set by the same bind call.
                    listener.onUnitClick(items.get(holder.position), type, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface OnUnitClickListener {
        void onUnitClick(TrainingOption unit, int type, int pos);
    }
}
