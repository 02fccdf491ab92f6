/*
 * Shows profile score sections as one flat RecyclerView list. setGroups turns each ProfileSection
 * into a header row followed by one activity row per ScoreItem, and getItemViewType maps header
 * rows to view type 0 and activity rows to 1, which onCreateViewHolder uses to choose the layout
 * and holder. The list starts empty and shows nothing until setGroups is called. Header icons come
 * from BadgeInfo.resolveIconRes using the section's code.
 */
package core.schoox.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

class ProfileActivityAdapter extends RecyclerView.Adapter<ProfileActivityAdapter.ProfileItemHolder> {

    private List<ProfileRow> rows = new ArrayList<>();

    /**
     * Holders are used as the raw ProfileItemHolder type here, so the row type is not checked at
     * compile time; the view type keeps each row matched to its holder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ProfileItemHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public ProfileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isActivity = viewType == 1;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(isActivity ? LayoutIds.item_profile_activity : LayoutIds.item_profile_section, parent, false);
        return isActivity ? new ActivityViewHolder(view) : new HeaderViewHolder(view);
    }

    /**
     * Replaces all rows; for example, sections with two items and one item give header, activity,
     * activity, header, activity.
     */
    public void setGroups(List<ProfileSection> groups) {
        rows.clear();
        for (ProfileSection group : groups) {
            rows.add(new HeaderRow(group));
            List<ScoreItem> items = group.getItems();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                // The flag is true for every item except the last in its section; with three items
                // it is true, true, false.
                rows.add(new ActivityRow(items.get(i), i < count - 1));
            }
        }
        // The list is rebuilt wholesale, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isHeader() ? 0 : 1;
    }

    class ActivityViewHolder extends ProfileItemHolder<ActivityRow> {
        TextView activityView;
        TextView rankView;
        TextView suffixView;
        TextView pointsView;
        TextView subtitleView;
        ImageView iconView;
        View dividerView;

        ActivityViewHolder(View view) {
            super(view);
            activityView = view.findViewById(ViewIds.title);
            rankView = view.findViewById(ViewIds.rank);
            suffixView = view.findViewById(ViewIds.rank_suffix);
            pointsView = view.findViewById(ViewIds.points);
            subtitleView = view.findViewById(ViewIds.subtitle);
            iconView = view.findViewById(ViewIds.icon);
            dividerView = view.findViewById(ViewIds.divider);
        }

        /**
         * Ranks ending in 11, 12 or 13 take "th" despite ending in 1, 2 or 3: for example 1 gives "st", 11
         * gives "th", 21 gives "st" and 112 gives "th".
         */
        String ordinalSuffix(int n) {
            // Negative ranks give "th": Java's remainder keeps the sign, so -1 % 10 is -1 and
            // matches no case.
            if (n % 100 >= 11 && n % 100 <= 13) return "th";
            switch (n % 10) {
                case 1: return "st";
                case 2: return "nd";
                case 3: return "rd";
                default: return "th";
            }
        }

        @Override
        void bind(ActivityRow item) {
            super.bind(item);
            Context context = itemView.getContext();
            // Icon style 1 uses the highlighted background; every other value uses the plain one.
            Drawable bg = item.activity.getIconStyle() == 1
                    ? ContextCompat.getDrawable(context, DrawableIds.icon_background_highlighted)
                    : ContextCompat.getDrawable(context, DrawableIds.icon_background);
            iconView.setBackground(bg);
            activityView.setText(item.activity.getName());
            rankView.setText(String.valueOf(item.activity.getRank()));
            suffixView.setText(ordinalSuffix(item.activity.getRank()));
            pointsView.setText(String.valueOf(item.activity.getPoints()));
            // An empty or null detail clears the subtitle so a recycled row does not show an
            // earlier row's text.
            if (!TextUtils.isEmpty(item.activity.getDetail())) {
                subtitleView.setText("(" + item.activity.getDetail() + ")");
            } else {
                subtitleView.setText("");
            }
            // The divider shows when the flag is true, which is every item but the last in its
            // section, so no divider is drawn after a section's final item.
            dividerView.setVisibility(item.last ? View.VISIBLE : View.GONE);
        }
    }

    class HeaderViewHolder extends ProfileItemHolder<HeaderRow> {
        TextView titleView;
        TextView rankLabel;
        TextView pointsLabel;
        ImageView badgeIcon;

        HeaderViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            titleView = view.findViewById(ViewIds.title);
            rankLabel = view.findViewById(ViewIds.rank_label);
            pointsLabel = view.findViewById(ViewIds.points);
            badgeIcon = view.findViewById(ViewIds.badge_icon);
            // These labels do not depend on the row, so they are translated once when the holder
            // is created.
            rankLabel.setText(SchooxUtils.translate("Rank"));
            pointsLabel.setText(SchooxUtils.translate("Points"));
        }

        @Override
        void bind(HeaderRow item) {
            super.bind(item);
            titleView.setText(item.group.getName());
            // Uses the thumbnail variant; a code with no matching case shows the
            // free-trial-employee thumbnail.
            badgeIcon.setImageResource(BadgeInfo.resolveIconRes(item.group.getCode(), false));
        }
    }

    /**
     * Base holder that keeps the row last bound to it; subclasses call super.bind before filling
     * their views.
     */
    class ProfileItemHolder<T extends ProfileRow> extends RecyclerView.ViewHolder {
        T item;
        ProfileItemHolder(View view) {
            super(view);
        }
        void bind(T item) {
            this.item = item;
        }
    }

    private interface ProfileRow {
        boolean isHeader();
    }

    private static class HeaderRow implements ProfileRow {
        final ProfileSection group;
        HeaderRow(ProfileSection group) {
            this.group = group;
        }
        @Override
        public boolean isHeader() {
            return true;
        }
    }

    private static class ActivityRow implements ProfileRow {
        final ScoreItem activity;
        final boolean last;

        ActivityRow(ScoreItem activity, boolean last) {
            this.activity = activity;
            this.last = last;
        }
        @Override
        public boolean isHeader() {
            return false;
        }
    }
}
