/*
 * Binds profile items into badge cards for a RecyclerView that loads more pages through
 * LoadMoreAdapter. Each ProfileItem field is read for a fixed part of the card: key for the badge
 * name, value for the photo URL, label for the title, detail for the earned date, status as the
 * view tag, type as the value sent on click and isPreferred for the expired label. The badgeType
 * given at construction is fixed for the adapter and decides the type icon and whether a credits
 * or an instructor line is shown. Clicks go to the BadgeClickListener supplied by the caller.
 */
package core.schoox.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

class BadgeListAdapter extends LoadMoreAdapter<ProfileItem> {

    private BadgeClickListener clickListener;
    private Context context;
    private int badgeType;
    /**
     * Same list instance handed to the superclass; positions in bindItemViewHolder index into it,
     * so items must be added through that shared list.
     */
    private List<ProfileItem> badges;

    BadgeListAdapter(RecyclerView listView, List<ProfileItem> badges, LoadMoreListView.LoadMoreListener listener, Context context, int badgeType, BadgeClickListener clickListener) {
        super(listView, badges, listener);
        this.context = context;
        this.badgeType = badgeType;
        this.badges = badges;
        this.clickListener = clickListener;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BadgeViewHolder holder = (BadgeViewHolder) viewHolder;
        ProfileItem item = badges.get(position);
        holder.badgeName.setText(item.getKey());
        // Types 0 and 4 both show the primary icon; any value other than 0 to 4 leaves the icon as
        // the recycled view had it.
        switch (badgeType) {
            default: break;
            case 0: {
                holder.badgeIcon.setImageResource(DrawableIds.ic_badge_type_primary);
                break;
            }
            case 1: {
                holder.badgeIcon.setImageResource(DrawableIds.ic_badge_type_secondary);
                break;
            }
            case 2: {
                holder.badgeIcon.setImageResource(DrawableIds.ic_badge_type_tertiary);
                break;
            }
            case 3: {
                // Type 3 hides the whole type row instead of setting an icon.
                holder.container.setVisibility(View.GONE);
                break;
            }
            case 4: {
                holder.badgeIcon.setImageResource(DrawableIds.ic_badge_type_primary);
                break;
            }
        }
        Picasso.get().load(item.getValue()).into(holder.photoView);
        holder.titleText.setText(item.getLabel());
        if (badgeType == 3) {
            // The line is hidden for a null or empty note, though its text is still set.
            holder.detailText.setVisibility(StringUtils.isNullOrEmpty(item.getNote()) ? View.GONE : View.VISIBLE);
            holder.detailText.setText(SchooxUtils.translate("Number of Credits:") + " " + item.getNote());
        } else {
            holder.detailText.setVisibility(StringUtils.isNullOrEmpty(item.getCleanTitle()) ? View.GONE : View.VISIBLE);
            holder.detailText.setText(SchooxUtils.translate("Instructor:") + " " + item.getCleanTitle());
        }
        holder.dateText.setText(SchooxUtils.translate("Date Earned:") + " " + item.getDetail());
        // The status stored as tag is read back in onClick as the first listener argument.
        holder.itemView.setTag(item.getStatus());
        holder.badgeUrl = item.getType();
        holder.expiredLabel.setText(SchooxUtils.translate("Expired"));
        // mutate gives this view its own drawable state, so the tint below does not change other
        // views that load the same background.
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.bg_expired_label).mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.parseColor("#9e0b0f"));
        holder.expiredLabel.setBackground(drawable);
        holder.expiredLabel.setVisibility(item.isPreferred() ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_badge, parent, false);
        return new BadgeViewHolder(v);
    }

    public interface BadgeClickListener {
        void onBadgeSelected(String valid, String title, String photo);
    }

    private class BadgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout container;
        ImageView badgeIcon;
        TextView badgeName;
        ImageView photoView;
        TextView titleText;
        TextView detailText;
        TextView dateText;
        TextView expiredLabel;
        String badgeUrl;

        BadgeViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.type_container);
            badgeIcon = view.findViewById(ViewIds.type_icon);
            badgeName = view.findViewById(ViewIds.badge_name);
            photoView = view.findViewById(ViewIds.photo);
            titleText = view.findViewById(ViewIds.title);
            detailText = view.findViewById(ViewIds.detail);
            dateText = view.findViewById(ViewIds.date);
            expiredLabel = view.findViewById(ViewIds.expired);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The title is sent with spaces turned to underscores, for example "Safety Basics 101"
            // becomes "Safety_Basics_101"; the first argument is the item's status and the last is
            // its type.
            clickListener.onBadgeSelected((String) v.getTag(), titleText.getText().toString().replace(" ", "_"), badgeUrl);
        }
    }
}
