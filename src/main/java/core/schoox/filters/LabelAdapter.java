/*
 * Shows a list of read-only filter labels, each with its name rendered as linked HTML text. A
 * sort-direction icon is shown only for options that carry an order. setLabels is a plain alias of
 * setItems, which replaces the list and rebinds all rows.
 */
package core.schoox.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelHolder> {

    private List<FilterOption> items;

    @Override
    public void onBindViewHolder(@NonNull LabelHolder holder, int position) {
        FilterOption option = items.get(position);
        // An option with any non-empty order shows an icon: "asc" (any case) gives the up arrow,
        // and every other value gives the down arrow. With no order, the icon is hidden with GONE
        // so it takes no space.
        if (!StringUtils.isNullOrEmpty(option.getOrder())) {
            holder.icon.setImageResource(
                    "asc".equalsIgnoreCase(option.getOrder()) ? DrawableIds.sort_up : DrawableIds.sort_down);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        SchooxUtils.setHtmlTextLinked(holder.label, option.getName());
    }

    @NonNull
    @Override
    public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(LayoutIds.filter_label_item, parent, false);
        return new LabelHolder(view);
    }

    public void setItems(List<FilterOption> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLabels(List<FilterOption> labels) {
        setItems(labels);
    }

    /**
     * Requires items to be set first; no list is created by default.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    class LabelHolder extends RecyclerView.ViewHolder {

        TextView label;
        ImageView icon;

        public LabelHolder(@NonNull View pView) {
            super(pView);
            icon = pView.findViewById(ViewIds.label_icon);
            label = pView.findViewById(ViewIds.label_text);
        }
    }
}
