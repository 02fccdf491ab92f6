/*
 * Binds the badge list to a RecyclerView, with one extra footer row while a next page is loading.
 * Each badge row shows the name and image, and a tap is passed to the OnBadgeClickListener given
 * at construction. The activity toggles the footer through setLoadingMore and supplies data
 * through setBadges.
 */
package core.schoox.award_badges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class BadgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setBadges keeps the caller's list object itself. The activity extends that same list when
     * paging and then calls setBadges again to refresh.
     */
    private List<Badge> badges = new ArrayList<>();
    private OnBadgeClickListener listener;

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * When true, one footer row is counted after the last badge. It is only changed by
     * setLoadingMore.
     */
    private boolean loadingMore;

    public BadgeAdapter(OnBadgeClickListener listener) {
        this.listener = listener;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 20 badges while loading gives 21 items, and position 20 is the footer.
        return badges.size() + (loadingMore ? 1: 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the footer and 0 is a badge row. onCreateViewHolder uses this to pick the
        // layout and holder class.
        return loadingMore && position == getItemCount() - 1 ? 1 : 0;
    }

    /**
     * This does not notify the view. The footer appears or disappears on the next refresh, such as
     * setBadges or notifyDataSetChanged.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.itemAwardBadge : LayoutIds.itemLoadingFooter, null);
        return viewType == 0 ? new BadgeViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (!(holder instanceof BadgeViewHolder))
            return;

        Badge badge = badges.get(position);
        Context context = holder.itemView.getContext();
        BadgeViewHolder badgeViewHolder = (BadgeViewHolder) holder;
        badgeViewHolder.titleText.setText(badge.getName());

        // A null or empty photo shows the placeholder directly. A URL that fails to load also ends
        // on the placeholder through error().
        if (badge.getPhoto() == null || "".equalsIgnoreCase(badge.getPhoto()))
            badgeViewHolder.imageView.setImageResource(DrawableIds.badgePlaceholder);
        else
            Picasso.get().load(badge.getPhoto()).error(DrawableIds.badgePlaceholder).into(badgeViewHolder.imageView);

        // The listener is set again on every bind and captures the badge at this position, so
        // recycled rows report the badge they currently show.
        badgeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBadgeClick(badge);
            }
        });
    }

    public class BadgeViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private TextView titleText;

        public BadgeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ViewIds.badgeImage);
            titleText = itemView.findViewById(ViewIds.badgeName);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnBadgeClickListener {
        void onBadgeClick(Badge badge);
    }
}
