/*
 * Binds job training items to recycler rows, with an optional loading row appended after them.
 * getItemCount and getItemViewType both consult hasFooter: the footer is view type 1 and real
 * items are type 0, and onCreateViewHolder inflates the matching layout. setItems must run before
 * the list asks for its count. Row taps go through one shared listener to the owner with the
 * tapped item.
 */
package core.schoox.dashboard.employees.member.job_training;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class JobTrainingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JobTrainingItem> items;
    private OnJobTrainingClickListener listener;
    /**
     * Only stored by setHasFooter; the row appears or vanishes on the next notify.
     */
    private boolean hasFooter;


    public boolean isFooterVisible() {
        return hasFooter;
    }

    public JobTrainingAdapter(Context context, OnJobTrainingClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<JobTrainingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so a caller must follow it with notifyDataSetChanged or setItems for the
     * change to show.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    /**
     * The footer, when shown, is added to the count as an extra row after the last real item.
     * This throws if setItems was never called.
     */
    @Override
    public int getItemCount() {
        return items.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With three items and a footer the count is 4, so position 3 is the footer and positions
        // 0 to 2 are items.
        if (hasFooter && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout actionLayout;
        LinearLayout topBadge;
        TextView titleText;
        TextView subtitleText;
        ImageView photo;
        RecyclerView innerList;
        View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            innerList = (RecyclerView) itemView.findViewById(ViewIds.itemInnerList);
            photo = (ImageView) itemView.findViewById(ViewIds.itemImage);
            titleText = (TextView) itemView.findViewById(ViewIds.itemTitle);
            subtitleText = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
            topBadge = (LinearLayout) itemView.findViewById(ViewIds.itemTopLayout);
            actionLayout = (LinearLayout) itemView.findViewById(ViewIds.itemActionLayout);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding; only item rows are filled.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder ivh = (ItemViewHolder) holder;

            // The same placeholder covers both the loading time and a failed or missing photo.
            Picasso.get()
                    .load(items.get(position).getPhoto())
                    .placeholder(DrawableIds.itemPlaceholder)
                    .error(DrawableIds.itemPlaceholder)
                    .into(ivh.photo);

            ivh.titleText.setText(items.get(position).getName());

            // When nullIfEmpty gives null for the course title, the subtitle is hidden as
            // INVISIBLE, which keeps its space so rows keep one height.
            if (SchooxUtils.nullIfEmpty(items.get(position).getCourseTitle()) != null) {
                ivh.subtitleText.setText(items.get(position).getCourseTitle());
                ivh.subtitleText.setVisibility(View.VISIBLE);
            } else {
                ivh.subtitleText.setVisibility(View.INVISIBLE);
            }

            // Only the first row shows the top badge; it is set on every bind because holders are
            // recycled.
            if (position == 0) {
                ivh.topBadge.setVisibility(View.VISIBLE);
            } else {
                ivh.topBadge.setVisibility(View.GONE);
            }

            // The position is stored on the view at each bind, so a recycled view reports the row
            // it currently shows.
            ivh.itemView.setTag(position);
            ivh.itemView.setOnClickListener(itemClickListener);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            if (listener != null) {
                // The listener gets a one-based position: tapping the first item reports 1.
                listener.onItemClick(items.get(position), position + 1);
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.jobTrainingItem, parent, false);
            return new ItemViewHolder(v);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loadingFooter, parent, false);
            return new FooterViewHolder(v);
        }
    }

    public interface OnJobTrainingClickListener {
        void onItemClick(JobTrainingItem item, int position);
    }
}
