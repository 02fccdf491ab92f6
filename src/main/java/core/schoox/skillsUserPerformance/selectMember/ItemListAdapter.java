/*
 * Shows unit or job options as rows of their labels. When a row is tapped, it reports that row's
 * option, the adapter's group id and the row position to an ItemClickListener.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;

import java.util.ArrayList;

/**
 * A {@link RecyclerView} adapter that displays units or jobs as a list
 */

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

    /**
     * The caller's list itself rather than a copy; later changes appear once the adapter is
     * notified.
     */
    private final ArrayList<TrainingOption> items;
    private final ItemClickListener listener;
    /**
     * Returned with every click so one listener can tell which list a row came from.
     */
    private final int groupId;

    public ItemListAdapter(ArrayList<TrainingOption> units, ItemClickListener listener, int groupId) {
        items = units;
        this.groupId = groupId;
        this.listener = listener;
    }

    /**
     * Stores the bound position in the holder, and the click reads the option through it. Taps are
     * ignored when no listener was given.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.position = position;
        holder.titleText.setText(items.get(position).getLabel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClicked(items.get(holder.position), groupId, position);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_list_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClicked(TrainingOption item, int groupId, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleText;
        /**
         * Position from the last bind, read by the row's click handler.
         */
        public int position;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            titleText = (TextView) view.findViewById(ViewIds.title_text);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }
}
