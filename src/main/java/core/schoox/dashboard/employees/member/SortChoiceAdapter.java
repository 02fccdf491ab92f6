/*
 * RecyclerView adapter that shows member options as radio rows for choosing one option. It works
 * like the category chooser, but over MemberOption items with its own row layout. A row is checked
 * when its option id equals selectedId. A tap stores that id, reports it and rebinds all rows.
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

public class SortChoiceAdapter extends RecyclerView.Adapter<SortChoiceAdapter.ChoiceViewHolder> {
    private ArrayList<MemberOption> items;
    /**
     * Holds the chosen option's id rather than its position. An id that matches no item leaves
     * every radio unchecked.
     */
    private int selectedId;
    private ChoiceSelectionListener selectionListener;
    public interface ChoiceSelectionListener {
        void onSelected(int selectedId);
    }

    /**
     * The listener is called on every tap without a null check, so it must be supplied.
     */
    public SortChoiceAdapter(ArrayList<MemberOption> items, int selectedId, ChoiceSelectionListener listener) {
        this.items = items;
        this.selectedId = selectedId;
        this.selectionListener = listener;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.Y8, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        MemberOption item = items.get(position);
        holder.label.setText(item.getName());
        holder.radio.setChecked(item.getId() == selectedId);
        // The option object is kept in the tag, so the one shared click listener can read the
        // tapped row's id.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MemberOption selected = (MemberOption) view.getTag();
            // The field is set first, and the listener then receives that stored value.
            // notifyDataSetChanged rebinds the rows so only the new choice shows checked.
            selectedId = selected.getId();
            selectionListener.onSelected(selectedId);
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
    class ChoiceViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        RadioButton radio;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.bo);
            radio = itemView.findViewById(ViewIds.zt);
        }
    }
}
