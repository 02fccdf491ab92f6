/*
 * Renders a radio list of S_FilterBy options with one of them checked. The chosen option is kept
 * as an object, and its position is worked out from the list again on every bind. Tapping a row or
 * its radio makes that option the chosen one and rebinds every row. It also sends the
 * FilterListener an S_Sorting built from the option's type, its key, the fixed value 2 and its
 * label.
 */
package core.schoox.dashboard.employees.job_training;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private List<S_FilterBy> filters;
    private Context context;
    private S_FilterBy selectedFilter;
    /**
     * Recomputed on every bind with indexOf, which falls back to identity because S_FilterBy has
     * no equals. A selected filter that is not one of the list's own instances leaves this at -1,
     * and no radio is checked.
     */
    private int selectedPosition = -1;
    /**
     * Always this same adapter.
     */
    private FilterAdapter adapter;
    private FilterListener listener;

    public FilterAdapter(Context context, List<S_FilterBy> filters, S_FilterBy selectedFilter, FilterListener listener) {
        this.context = context;
        this.filters = filters;
        this.selectedFilter = selectedFilter;
        adapter = this;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The checked row follows selectedFilter, not the stored position. A rebind after a tap
        // therefore checks the newly chosen option.
        this.selectedPosition = filters.indexOf(selectedFilter);
        holder.selectRadio.setChecked(position == selectedPosition);
        holder.labelText.setTypeface(SchooxUtils.typeface);
        holder.labelText.setText(filters.get(position).getLabel());
        holder.selectRadio.setTag(position);
        holder.selectRadio.setOnClickListener(clickListener);

        holder.labelText.setBackgroundColor(Color.WHITE);
        holder.rowLayout.setOnClickListener(clickListener);
        // The row and its radio carry the same position tag, so a tap on either one selects the
        // same option.
        holder.rowLayout.setTag(position);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            selectedPosition = position;
            notifyDataSetChanged();
            // This assignment is what moves the check mark, because each bind derives
            // selectedPosition from selectedFilter.
            selectedFilter = filters.get(position);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onSortChanged(new S_Sorting(filters.get(position).getType(), filters.get(position).getKey(), 2, filters.get(position).getLabel()));
            }
        }
    };

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.item_filter_option, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        RadioButton selectRadio;
        TextView labelText;
        FrameLayout rowLayout;


        public FilterViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            selectRadio = (RadioButton) itemView.findViewById(ViewIds.filter_radio);
            labelText = itemView.findViewById(ViewIds.filter_label);
            rowLayout = itemView.findViewById(ViewIds.filter_row);
        }
    }

    /**
     * Receives the sorting built from the tapped option.
     */
    public interface FilterListener {
        public void onSortChanged(S_Sorting sorting);
    }


}
