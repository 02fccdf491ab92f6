/*
 * Lists search results in a RecyclerView, with an optional footer row after the last item. Each
 * item's type indexes three parallel arrays, a default image path, a badge color and an icon, so
 * index 2 gives the third entry of each. Binding loads the image with Picasso, sizes the title
 * text and tints the badge for the type. Clicks on a result row go to the listener set with
 * setOnItemClickListener.
 */
package core.schoox.globalSearch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries match ICON_RES and BACKGROUND_COLORS by index; item.type must be 0 to 4.
     */
    private static final String[] DEFAULT_IMAGES = {
            "course/images/Course_default_image.png",
            "curriculum/images/curriculum_default_image.png",
            "images/academies/in_class_training.jpg",
            "images/academies/live_session.jpg",
            "notAthing",
    };

    private static final String[] BACKGROUND_COLORS = {
            "#169be7",
            "#014876",
            "#637c8c",
            "#adc279",
            "#30a5b3",
    };

    private static final int[] ICON_RES = {
            DrawableIds.ic_course,
            DrawableIds.ic_curriculum,
            DrawableIds.ic_in_class_training,
            DrawableIds.ic_live_session,
            DrawableIds.ic_other_content,
    };
    /**
     * Holds the list passed to setItems directly, so changes the caller makes to it appear on the
     * next redraw.
     */
    private List<SearchItem> items = new ArrayList<>();
    private boolean footerShown;
    private SearchResultsAdapter.OnItemClickListener listener;

    public List<SearchItem> getItems() {
        return items;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(SearchResultsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only changes the flag; the row count and footer appear or disappear on the next adapter
     * refresh.
     */
    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with the footer shown give 4 rows.
        return items.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the footer, always the final row; with 3 items plus footer, position 3 is
        // the footer and 0 to 2 are results.
        return (footerShown && position == getItemCount() - 1) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultsAdapter.ResultViewHolder) {
            // Only result rows reach here, so position is always below items.size().
            final SearchItem item = items.get(position);
            SearchResultsAdapter.ResultViewHolder viewHolder = (SearchResultsAdapter.ResultViewHolder) holder;
            viewHolder.bind(item);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener must be set before any row is clicked.
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate((viewType == 0 ? LayoutIds.item_search_result : LayoutIds.item_search_footer), null);
        return viewType == 0 ? new SearchResultsAdapter.ResultViewHolder(itemView) : new SearchResultsAdapter.FooterViewHolder(itemView);
    }

    interface OnItemClickListener {
        void onItemClick(SearchItem item);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView, badgeView;
        ResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.search_result_title);
            imageView = itemView.findViewById(ViewIds.search_result_image);
            badgeView = itemView.findViewById(ViewIds.search_result_badge);
        }

        void bind(SearchItem item) {
            Context context = itemView.getContext();
            Picasso.get().load(item.imageUrl).into(imageView);
            titleView.setText(item.title);
            // A title using three lines is shrunk to 12sp; otherwise 14sp.
            if (titleView.getLineCount() == 3) {
                titleView.setTextSize(12f);
            } else {
                titleView.setTextSize(14f);
            }

            // The type badge is hidden when the item still uses its type's default image
            badgeView.setVisibility(item.imageUrl.contains(DEFAULT_IMAGES[item.type]) ? View.INVISIBLE : View.VISIBLE);
            // The badge background takes the type's color and the icon is tinted white on top of
            // it.
            badgeView.setBackground(SchooxUtils.tintDrawable(context, DrawableIds.badge_background, Color.parseColor(BACKGROUND_COLORS[item.type])));
            badgeView.setImageDrawable(SchooxUtils.tintDrawable(context, ICON_RES[item.type], Color.parseColor("#FFFFFF")));
        }
    }
}
