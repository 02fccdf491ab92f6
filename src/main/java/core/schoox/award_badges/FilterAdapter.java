package core.schoox.award_badges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

/**
 * Shows the badge filters as a horizontal row of chips and highlights the one whose type matches
 * selectedFilter. On a tap it updates that selection, tells the listener and redraws every chip.
 * The activity must call setSelected before setFilters triggers binding.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BadgeFilter> filters = new ArrayList<>();
    /**
     * Must be non-null before any chip binds, because onBindViewHolder reads its type.
     */
    private BadgeFilter selectedFilter;

    private OnFilterSelectedListener listener;

    public void setFilters(ArrayList<BadgeFilter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelected(BadgeFilter selected) {
        this.selectedFilter = selected;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemBadgeFilter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FilterViewHolder))
            return;

        final BadgeFilter filter = filters.get(position);
        Context context = holder.itemView.getContext();
        final FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        filterViewHolder.label.setText(filter.getName());
        // Matching is by type, not by object identity, so a separately built filter with the same
        // type still highlights its chip.
        filterViewHolder.label.setBackground(filter.getType() == selectedFilter.getType() ? ContextCompat.getDrawable(context, DrawableIds.selectedFilterBackground) : ContextCompat.getDrawable(context, DrawableIds.filterBackground));
        filterViewHolder.label.setTextColor(filter.getType() == selectedFilter.getType() ? ContextCompat.getColor(context, ColorIds.selectedFilterText) : ContextCompat.getColor(context, ColorIds.filterText));
        filterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updating the selection before notifying means the full redraw leaves exactly one
                // chip highlighted. The listener then reloads the badges for the new type.
                selectedFilter = filter;
                if (listener != null)
                    listener.onFilterSelected(filter);

                notifyDataSetChanged();
            }
        });
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder{

        private TextView label;

        public FilterViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.filterName);
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(BadgeFilter filter);
    }
}
