/*
 * Shows sort fields, each with ascending and descending buttons. Pressing a button marks that
 * field with a direction, clears the direction on all others, and reports the chosen option to the
 * SortListener. The position field on each FilterOption carries this state: 1 is ascending, 0 is
 * descending, and -1 is unselected; SortHolder.bind turns it into the pressed state of the two
 * buttons.
 */
package core.schoox.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {

    private List<FilterOption> items;
    private SortListener listener;

    public SortAdapter(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Walks the whole list so exactly the options whose id matches (case-sensitive) get the new
     * position and all others get -1. Returns the last matching option, or null when none matches;
     * that null is passed on to the listener unchanged.
     */
    private FilterOption selectSortOrder(String id, int position) {
        FilterOption selected = null;
        for (int i = 0; i < items.size(); i++) {
            FilterOption option = items.get(i);
            if (option.getId().equals(id)) {
                option.setPosition(position);
                items.set(i, option);
                selected = option;
            } else {
                option.setPosition(-1);
                items.set(i, option);
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        holder.bind(items.get(position));
        Context context = holder.itemView.getContext();
        // Reset to VISIBLE on every bind because a recycled holder may have been hidden for a
        // relevance row.
        holder.ascButton.setVisibility(View.VISIBLE);
        // Fields named "Alphabetical" or "Name" in the current translation get alphabetical arrow
        // icons; the match is case-insensitive on the displayed name.
        if (SchooxUtils.translate("Alphabetical").equalsIgnoreCase(items.get(position).getName()) ||
                SchooxUtils.translate("Name").equalsIgnoreCase(items.get(position).getName())) {
            holder.ascButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.sort_alpha_ascending));
            holder.descButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.sort_alpha_descending));
        } else {
            if ("relevance".equalsIgnoreCase(items.get(position).getId())) {
                // INVISIBLE keeps the button's space so relevance rows stay aligned with the
                // others while offering only the descending choice.
                holder.ascButton.setVisibility(View.INVISIBLE);
            } else {
                holder.ascButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.sort_ascending));
            }
            holder.descButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.sort_descending));
        }
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final SortHolder holder =
                new SortHolder(LayoutInflater
                        .from(parent.getContext()).inflate(LayoutIds.filter_sort_item, parent, false));
        // Click listeners are attached once per holder and read holder.item at click time, so they
        // act on whatever option the holder was last bound to.
        holder.ascButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSortSelected(selectSortOrder(holder.item.getId(), 1));
                notifyDataSetChanged();
            }
        });
        holder.descButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSortSelected(selectSortOrder(holder.item.getId(), 0));
                notifyDataSetChanged();
            }
        });

        return holder;
    }

    /**
     * Does not notify; GroupAdapter calls notifyDataSetChanged right after setting items.
     */
    public void setItems(List<FilterOption> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SortHolder extends RecyclerView.ViewHolder {

        TextView label;
        ImageButton ascButton;
        ImageButton descButton;
        FilterOption item;

        public SortHolder(@NonNull View pView) {
            super(pView);
            ascButton = pView.findViewById(ViewIds.sort_asc_button);
            descButton = pView.findViewById(ViewIds.sort_desc_button);
            label = pView.findViewById(ViewIds.sort_label);
        }

        /**
         * Records the option for the click listeners and presses the button matching its position;
         * at -1 neither button is pressed.
         */
        public void bind(FilterOption pItem) {
            item = pItem;
            ascButton.setPressed(pItem.position == 1);
            descButton.setPressed(pItem.position == 0);
            label.setText(pItem.getName());
        }
    }

    interface SortListener {
        void onSortSelected(FilterOption option);
    }
}
