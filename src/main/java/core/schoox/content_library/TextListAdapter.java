/*
 * Shows TrainingOption labels in a RecyclerView and reports a tap with the option, this adapter's
 * fixed itemType and the row position. Because itemType comes back with every tap, one
 * OnItemClickListener can serve several such lists and tell their taps apart.
 */
package core.schoox.content_library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    private final int itemType;

    public interface OnItemClickListener {
        void onItemClick(TrainingOption item, int itemType, int position);
    }

    private final OnItemClickListener listener;
    private final ArrayList<TrainingOption> items;

    public TextListAdapter(ArrayList<TrainingOption> items, OnItemClickListener listener, int itemType) {
        this.items = items;
        this.itemType = itemType;
        this.listener = listener;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_text_option, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // holder.position and the captured position both hold the bind position; the option is
        // looked up through the holder, and the position is passed on as is.
        holder.position = position;
        holder.titleView.setText(items.get(position).getLabel());
        SchooxUtils.logDebug(String.valueOf(position));
        // A fresh listener replaces the previous one on each bind, so a recycled row reports its
        // current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(items.get(holder.position), itemType, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView titleView;

        /**
         * Rewritten on each bind and read when the row is tapped.
         */
        public int position;

        public TextViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(ViewIds.name_text);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
