/*
 * Lists sort options as rows with ascending and descending buttons and reports the chosen
 * direction. Binding shows a button as pressed when the field's state is 1 or 2. A tap clears
 * every field's state, marks the tapped field, sends an S_Sorting to the listener, then rebinds
 * all rows. The SortingField objects are the ones SortingDialog holds and saves, so the new states
 * are carried into its saved instance state.
 */
package core.schoox.content_library.dialogFilteringSorting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class SortingFieldAdapter extends RecyclerView.Adapter<SortingFieldAdapter.SortingViewHolder> {

    private List<SortingField> sortingFields;
    private Context context;
    private SortingField selectedField;
    private OnSortingChangedListener listener;

    public SortingFieldAdapter(Context context, List<SortingField> sortingFields, SortingField selectedField, OnSortingChangedListener listener) {
        this.listener = listener;
        this.sortingFields = sortingFields;
        this.selectedField = selectedField;  // Set initially selected field
        this.context = context;
    }

    public static class SortingViewHolder extends RecyclerView.ViewHolder {
        ImageButton descendingButton;
        ImageButton ascendingButton;
        TextView labelView;

        public SortingViewHolder(View itemView) {
            super(itemView);
            descendingButton = itemView.findViewById(ViewIds.sortDescendingButton);
            ascendingButton = itemView.findViewById(ViewIds.sortAscendingButton);
            labelView = itemView.findViewById(ViewIds.sortingLabel);
        }
    }

    @Override
    public SortingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.sortingItem, parent, false);
        return new SortingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortingViewHolder holder, int position) {
        SortingField field = sortingFields.get(position);

        // State 2 presses the descending button and state 1 the ascending one; -1 leaves both
        // unpressed.
        holder.descendingButton.setPressed(field.getState() == 2);
        holder.descendingButton.setOnClickListener(descendingListener);
        // The tag is the adapter position, which the click listeners cast back to int to find the
        // field.
        holder.descendingButton.setTag(position);

        holder.ascendingButton.setPressed(field.getState() == 1);
        holder.ascendingButton.setOnClickListener(ascendingListener);
        holder.ascendingButton.setTag(position);

        holder.labelView.setTypeface(SchooxUtils.typeface);
        holder.labelView.setText(sortingFields.get(position).getLabel());
    }

    @Override
    public int getItemCount() {
        return sortingFields.size();
    }

    private View.OnClickListener descendingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Clearing first leaves exactly one field with a direction after the tap, e.g.
            // ascending on row 0 and then descending on row 2 of three rows ends with states -1,
            // -1, 2.
            clearStates();
            sortingFields.get(position).setState(2);
            if (listener != null) {
                // The S_Sorting gets the new state twice, with the key between them and the label
                // last; SortingDialog stores it at index 0 of its selection.
                listener.onSortingSelected(new S_Sorting(sortingFields.get(position).getState(),sortingFields.get(position).getKey(),sortingFields.get(position).getState(),sortingFields.get(position).getLabel()));
            }
            // Rebinding every row refreshes the pressed state of both buttons in all rows,
            // including the row whose state was just cleared.
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener ascendingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            clearStates();
            sortingFields.get(position).setState(1);
            if (listener != null) {
                listener.onSortingSelected(new S_Sorting(sortingFields.get(position).getState(),sortingFields.get(position).getKey(),sortingFields.get(position).getState(),sortingFields.get(position).getLabel()));
            }
            notifyDataSetChanged();
        }
    };

    private void clearStates() {
        for (int i = 0; i < sortingFields.size(); i++) {
            sortingFields.get(i).setState(-1);
        }
    }

    /**
     * Package-private, so only implementers inside this package, such as SortingDialog, can
     * receive sort changes.
     */
    interface OnSortingChangedListener {
        void onSortingSelected(S_Sorting field);
    }
}
