/*
 * Shows vignettes in a RecyclerView, one row per entry plus an optional footer row after the last
 * entry. getItemViewType marks the footer as type 1 and every other position as type 0, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills only item rows, with the
 * name, a translated status, the best score, the image and edge dividers. setItems replaces the
 * backing list and refreshes the view, while footer rows carry no data.
 */
package core.schoox.dashboard.employees.member.vignette;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class VignetteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve status text colors when binding.
     */
    private Context context;
    private List<Vignette> items;
    private boolean footerVisible;
    private VignetteAdapterListener listener;

    public interface VignetteAdapterListener {

    }

    /**
     * Only sets the flag; the row count and the footer's position follow from it in getItemCount
     * and getItemViewType.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        int layout;
        // Type 0 gets the item layout, and any other type is treated as the footer.
        if (viewType == 0) {
            layout = LayoutIds.vignetteListItem;
        } else {
            layout = LayoutIds.listFooter;
        }
        view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            viewHolder = new ItemViewHolder(view);
        } else {
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and are left as inflated.
        if (holder instanceof ItemViewHolder) {
            //Called for every item
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.title.setText(items.get(position).getName());
            itemHolder.title.setTypeface(SchooxUtils.typeface);
            itemHolder.statusLabel.setText(SchooxUtils.translate("Status:"));
            itemHolder.statusLabel.setTypeface(SchooxUtils.typeface);
            String status;
            // A status needs general data marked completed: then pass shows Passed in the passed
            // color, and otherwise Failed. A null general block, or one not yet completed, shows
            // Pending in the same color as Failed.
            if (items.get(position).getGeneral() != null && items.get(position).getGeneral().isCompleted()) {
                if (items.get(position).getGeneral().isPass()) {
                    status = SchooxUtils.translate("Passed");
                    itemHolder.status.setTextColor(context.getResources().getColor(ColorIds.passedText));
                } else {
                    status = SchooxUtils.translate("Failed");
                    itemHolder.status.setTextColor(context.getResources().getColor(ColorIds.notPassedText));
                }
            } else {
                status = SchooxUtils.translate("Pending");
                itemHolder.status.setTextColor(context.getResources().getColor(ColorIds.notPassedText));
            }
            itemHolder.status.setText(status);
            itemHolder.status.setTypeface(SchooxUtils.typeface);
            itemHolder.bestScoreLabel.setText(SchooxUtils.translate("Best Score:"));
            itemHolder.bestScoreLabel.setTypeface(SchooxUtils.typeface);
            // A missing, null or empty best score is shown as "-".
            itemHolder.bestScore.setText(items.get(position).getGeneral() == null || SchooxUtils.nullIfEmpty(items.get(position).getGeneral().getScore()) == null ? "-" : items.get(position).getGeneral().getScore());
            itemHolder.bestScore.setTypeface(SchooxUtils.typeface);
            // The placeholder shows while the image loads and also stays in place if loading
            // fails.
            Picasso.get().load(items.get(position).getImage()).placeholder(DrawableIds.vignettePlaceholder).error(DrawableIds.vignettePlaceholder).into(itemHolder.photo);
            // Each divider is set both ways on every bind because holders are reused across
            // positions, and the bottom one marks the last list entry, not the footer. Example:
            // with 3 entries, only position 0 gets the top divider and only position 2 gets the
            // bottom one.
            if (position == items.size() - 1)
                itemHolder.bottomDivider.setVisibility(View.VISIBLE);
            else itemHolder.bottomDivider.setVisibility(View.GONE);
            if (position == 0)
                itemHolder.topDivider.setVisibility(View.VISIBLE);
            else itemHolder.topDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so setItems must be called before the list is shown,
        // or items is null. When the footer is visible it adds one row after the last list entry.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer occupies the last index, an extra row after the list entries.
        if (footerVisible && position == getItemCount()-1)
            return 1;
        // Example: with 3 entries and the footer on, positions 0 to 2 are type 0 and position 3 is
        // type 1. With the footer off, all three positions are type 0.
        return 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView photo;
        TextView title, statusLabel, status, bestScoreLabel, bestScore;
        LinearLayout topDivider, bottomDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            photo = (ImageView) itemView.findViewById(ViewIds.vignettePhoto);
            title = (TextView) itemView.findViewById(ViewIds.vignetteTitle);
            bestScoreLabel = (TextView) itemView.findViewById(ViewIds.bestScoreLabel);
            bestScore = (TextView) itemView.findViewById(ViewIds.bestScore);
            statusLabel = (TextView) itemView.findViewById(ViewIds.statusLabel);
            status = (TextView) itemView.findViewById(ViewIds.status);
            topDivider = (LinearLayout) itemView.findViewById(ViewIds.topDivider);
            bottomDivider = (LinearLayout) itemView.findViewById(ViewIds.bottomDivider);
        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Context and listener are kept as given, and the list starts unset.
     */
    public VignetteAdapter(Context context, VignetteAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The list is kept by reference, not copied, and notifyDataSetChanged rebinds every row,
     * including the footer.
     */
    public void setItems(List<Vignette> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
