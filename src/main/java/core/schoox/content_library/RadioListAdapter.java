/*
 * Shows Language choices as a single-choice radio list. Binding checks the row whose id matches
 * the selected language's id, ignoring case; a tap stores that language as the selection, tells
 * the listener and redraws every row so the old choice is unchecked.
 */
package core.schoox.content_library;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.RadioViewHolder> {

    private OnItemSelectedListener listener;
    private ArrayList<Language> items;
    private Language selectedItem;

    /**
     * One listener serves all rows because the tapped Language is taken from the row's tag, set in
     * onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Language item = (Language) v.getTag();

            // The selection is stored before the listener runs and before the redraw, so the
            // rebind already checks the new row.
            setSelectedItem(item);

            if (listener != null) {
                listener.onItemSelected(item);
            }

            notifyDataSetChanged();

        }
    };


    public interface OnItemSelectedListener {
        void onItemSelected(Language selectedItem);
    }


    public RadioListAdapter(OnItemSelectedListener listener, ArrayList<Language> items, Language selectedItem) {
        this.listener = listener;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_radio_option, parent, false);
        return new RadioViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        Language item = items.get(position);
        // selectedItem and each item must have non-null ids here; the comparison ignores case, so
        // ids en and EN match.
        holder.radioButton.setChecked(item.getId().equalsIgnoreCase(selectedItem.getId()));

        holder.titleView.setTypeface(SchooxUtils.typeface);
        holder.titleView.setText(item.getName());

        holder.titleView.setBackgroundColor(Color.WHITE);

        holder.container.setTag(position);

        holder.row.setOnClickListener(itemClickListener);
        holder.row.setTag(item);


    }


    /**
     * Changes only the stored value; rows are not redrawn until notifyDataSetChanged or a rebind.
     */
    public void setSelectedItem(Language selectedItem) {
        this.selectedItem = selectedItem;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class RadioViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView titleView;
        FrameLayout container;
        LinearLayout row;

        public RadioViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(ViewIds.radio_button);
            titleView = (TextView) itemView.findViewById(ViewIds.title_text);
            container = (FrameLayout) itemView.findViewById(ViewIds.radio_container);
            row = (LinearLayout) itemView.findViewById(ViewIds.row_layout);
        }
    }
}
