/*
 * Radio-style RecyclerView adapter over member categories, where at most one row is checked. A row
 * is checked when its category id equals selectedId. Tapping a row stores its id, reports it to
 * the listener and rebinds every row, so the check moves.
 */
package core.schoox.dashboard.employees.member;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.OptionViewHolder> {

    private ArrayList<MemberCategory> items;
    /**
     * The id of the checked category, not a list position. If no item has this id, no row is
     * checked.
     */
    private int selectedId;
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelected(int selectedId);
    }

    /**
     * The listener must be non-null, because every tap calls it without a check.
     */
    public SingleChoiceAdapter(ArrayList<MemberCategory> items, int selectedId, SelectionListener listener) {
        this.items = items;
        this.selectedId = selectedId;
        this.selectionListener = listener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.V8, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        MemberCategory item = items.get(position);
        holder.label.setText(item.getName());
        holder.radio.setChecked(item.getId() == selectedId);
        // The tag carries the bound category, so the shared click listener knows which row was
        // tapped without a position lookup.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MemberCategory selected = (MemberCategory) view.getTag();
            // selectedId is updated before notifyDataSetChanged, so the rebind checks the tapped
            // row and unchecks the previous one. Tapping the checked row reports the same id
            // again.
            selectedId = selected.getId();
            selectionListener.onSelected(selected.getId());
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the label and radio views of one row layout.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        RadioButton radio;

        public OptionViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.bo);
            radio = itemView.findViewById(ViewIds.zt);
        }
    }
}
