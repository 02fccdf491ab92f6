/*
 * Shows filter options as a RecyclerView list of radio-button rows and reports the tapped one.
 * Binding checks the row whose position matches selectedField in fields. A tap on a row's layout
 * replaces selectedField, rebinds every row so the check moves, and hands the listener a new
 * S_Sorting built from the tapped field. The position tag written during binding is what the click
 * handler reads, so the two must stay in step.
 */
package core.schoox.content_library.dialogFilteringSorting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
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
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class FilteringFieldAdapter extends RecyclerView.Adapter<FilteringFieldAdapter.FilteringViewHolder> {

    private List<FilteringField> fields;
    private FilteringField selectedField;
    private Context context;
    private OnFilteringSelectedListener listener;
    /**
     * Recomputed on every bind from selectedField, so selectedField is the value that decides
     * which radio is checked.
     */
    private int selectedIndex;

    public FilteringFieldAdapter(Context context, List<FilteringField> fields, FilteringField selectedField, OnFilteringSelectedListener listener) {
        this.fields = fields;
        this.selectedField = selectedField;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public FilteringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.filteringItem, parent, false);
        return new FilteringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilteringViewHolder holder, int position) {
        FilteringField field = fields.get(position);
        // indexOf relies on equals against the list elements; when selectedField is not found it
        // yields -1, which no position matches, so every radio stays unchecked.
        selectedIndex = fields.indexOf(selectedField);

        holder.radioButton.setChecked(position == selectedIndex);
        // highlight 0 gets the default typeface in bold; any other value uses the shared app
        // typeface with no bold style applied.
        if (field.highlight == 0) {
            holder.label.setTypeface(null, Typeface.BOLD);
        } else {
            holder.label.setTypeface(SchooxUtils.typeface);
        }
        holder.label.setGravity(Gravity.CENTER);
        holder.label.setText(field.label);
        holder.label.setBackgroundColor(Color.WHITE);
        holder.container.setTag(position);
        holder.itemLayout.setOnClickListener(itemClickListener);
        // The click handler casts this tag back to int to know which row was tapped, so it must be
        // the adapter position set on every bind.
        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedPosition = (int) v.getTag();

            // Update the selected index
            selectedIndex = selectedPosition;

            // Notify the adapter of the data change so it can rebind items
            notifyDataSetChanged();

            // Update the selected field and notify listener
            selectedField = fields.get(selectedPosition);

            notifyDataSetChanged();

            if (listener != null) {
                // The S_Sorting receives the field's type, label, highlight and label again, in
                // that argument order; SortingDialog stores it at index 1 of its selection list.
                listener.onFilteringSelected(new S_Sorting(fields.get(selectedPosition).type,fields.get(selectedPosition).label,fields.get(selectedPosition).highlight,fields.get(selectedPosition).label));
            }

        }
    };

    // ViewHolder for filtering item
    class FilteringViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView label;
        FrameLayout container;
        LinearLayout itemLayout;

        public FilteringViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(ViewIds.filteringRadioButton);
            label = itemView.findViewById(ViewIds.filteringLabel);
            container = itemView.findViewById(ViewIds.filteringRadioContainer);
            itemLayout = itemView.findViewById(ViewIds.filteringItemLayout);
        }
    }

    public interface OnFilteringSelectedListener {
        void onFilteringSelected(S_Sorting field);
    }
}
