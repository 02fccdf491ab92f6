/*
 * Binds a list of ProfileProgress items to badge-progress rows, each with a title, the current
 * and/or next badge with points and icon, and a status line. onBindViewHolder picks one of three
 * layouts from the item's noLevel and maxLevel flags. It builds the point labels with
 * buildPointsSpan and the status line with buildPointsNeededText, and loads badge images through
 * Picasso. A tap on the "how to earn" area reports the item's gameId to the BadgeClickListener
 * passed to the constructor.
 */
package core.schoox.profile;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class BadgeAdapter2 extends RecyclerView.Adapter<BadgeAdapter2.BadgeViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<ProfileProgress> items = new ArrayList<>();
    private BadgeClickListener listener;

    public BadgeAdapter2(BadgeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference and does not notify the adapter, so rows show the new
     * list only once the adapter is refreshed.
     */
    public void setItems(List<ProfileProgress> items) {
        this.items = items;
    }

    @Override
    public @NonNull
    BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_badge_progress, parent, false);
        return new BadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int position) {
        ProfileProgress item = items.get(position);
        Context context = holder.itemView.getContext();

        // Title
        holder.titleText.setText(item.title);

        // Current badge data
        ProfileProgress.Badge current = item.currentBadge;
        // Each branch below reads a different badge: noLevel reads only next, maxLevel reads only
        // current, and the default branch needs both non-null. noLevel is tested first, so an item
        // with both flags set gets the next-badge-only layout.
        ProfileProgress.Badge next = item.nextBadge;

        // LEVEL LOGIC
        if (item.noLevel) {
            // Only next badge (user has no current badge)
            holder.nextLayout.setVisibility(View.VISIBLE);
            // Every branch sets all three visibilities because holders are recycled, and the
            // previous binding may have hidden any of them.
            holder.currentLayout.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);

            holder.nextPoints.setText(
                    buildPointsSpan(String.valueOf(next.points), SchooxUtils.translate("pt"), true, context)
            );

            // The placeholder is the drawable already in the view, so the image from the holder's
            // previous binding stays visible until the new load finishes. A failed load shows the
            // default badge.
            Picasso.get()
                    .load(next.photo)
                    .placeholder(holder.nextIcon.getDrawable())
                    .error(DrawableIds.badge_default)
                    .into(holder.nextIcon);

            // item.noLevel is true in this branch, so the status always uses the "first badge"
            // wording, whatever next.level is.
            holder.statusText.setText(buildPointsNeededText(item.pointsNeeded, next.level, item.noLevel));

        } else if (item.maxLevel) {
            holder.currentLayout.setVisibility(View.VISIBLE);
            holder.nextLayout.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);

            holder.currentPoints.setText(
                    buildPointsSpan(String.valueOf(current.points), SchooxUtils.translate("pt"), false, context)
            );

            Picasso.get()
                    .load(current.photo)
                    .placeholder(holder.currentIcon.getDrawable())
                    .error(DrawableIds.badge_default)
                    .into(holder.currentIcon);

            holder.statusText.setText(SchooxUtils.translate("Maximum level reached!"));

        } else {
            // Shows both badges joined by the arrow. The next badge's points are highlighted
            // (true) and the current badge's points use the regular colours (false).
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.currentLayout.setVisibility(View.VISIBLE);
            holder.nextLayout.setVisibility(View.VISIBLE);

            holder.currentPoints.setText(
                    buildPointsSpan(String.valueOf(current.points), SchooxUtils.translate("pt"), false, context)
            );

            Picasso.get()
                    .load(current.photo)
                    .placeholder(holder.currentIcon.getDrawable())
                    .error(DrawableIds.badge_default)
                    .into(holder.currentIcon);

            holder.nextPoints.setText(
                    buildPointsSpan(String.valueOf(next.points), SchooxUtils.translate("pt"), true, context)
            );
            Picasso.get()
                    .load(next.photo)
                    .placeholder(holder.nextIcon.getDrawable())
                    .error(DrawableIds.badge_default)
                    .into(holder.nextIcon);

            // For example, pointsNeeded 40 and next.level 3 with noLevel false give "You need 40
            // pt to earn your next badge".
            holder.statusText.setText(buildPointsNeededText(item.pointsNeeded, next.level, item.noLevel));
        }

        // Bottom action
        holder.howToEarnLabel.setText(SchooxUtils.translate("How to earn credits"));
        // onClick reads the tag back with a (long) cast from Object, which unboxes a Long, so the
        // stored gameId must box to Long.
        holder.container.setTag(item.gameId);
        // A new listener replaces the previous one on every bind. The id comes from the view's
        // tag, not from a captured item, so it always matches the latest binding.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHowToEarnClick((long) v.getTag());
            }
        });
    }

    /**
     * Uses the "first badge" wording when level is 1 or noLevel is set, and the "next badge"
     * wording otherwise. pointsNeeded then fills the %s, e.g. 250 gives "You need 250 pt to earn
     * your first badge". If a translation has no %s, String.format ignores the extra argument.
     */
    private CharSequence buildPointsNeededText(int pointsNeeded, int level, boolean noLevel) {
        String rawText;
        if (level == 1 || noLevel)
            rawText = SchooxUtils.translate("You need %s pt to earn your first badge");
        else
            rawText = SchooxUtils.translate("You need %s pt to earn your next badge");

        return String.format(rawText, String.valueOf(pointsNeeded));
    }

    /**
     * Formats a value followed by a smaller subtitle, e.g. "39 pt".
     * Both parts take the highlight colour when highlight is true.
     */
    private Spannable buildPointsSpan(String value, String subtitle, boolean highlight, Context c) {
        // Worked example: value "39" and subtitle "pt" give full "39 pt". The value span covers
        // 0..2 and the subtitle span covers 3..5.
        String full = value + " " + subtitle;
        Spannable span = new SpannableString(full);

        int start = 0;
        int end = value.length();

        // 1. Value style
        if (highlight) {
            // Highlighted
            span.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(c, ColorIds.points_highlight)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            // Regular
            span.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(c, ColorIds.points_value)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A factor of 1.0 keeps the value at the view's normal text size.
        span.setSpan(new RelativeSizeSpan(1.0f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 2. Subtitle style
        start = end + 1; // skip space
        // The range ends exactly at full.length(): with "39" and "pt", start 3 plus length 2 is 5.
        end = start + subtitle.length();

        if (highlight) {
            // Highlighted
            span.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(c, ColorIds.points_highlight)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Regular
            span.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(c, ColorIds.points_unit)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Shrinks the unit to 60% of the value's size, e.g. 16sp text gives a 9.6sp "pt".
        span.setSpan(new RelativeSizeSpan(0.60f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets content and visibility.
     */
    public class BadgeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private FrameLayout container;
        private TextView howToEarnLabel, statusText;
        private ImageView arrowIcon;
        private LinearLayout nextLayout, currentLayout;
        private ImageView nextIcon, currentIcon;
        private TextView nextPoints, currentPoints;

        BadgeViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.title);
            container = itemView.findViewById(ViewIds.how_to_earn_container);
            howToEarnLabel = itemView.findViewById(ViewIds.how_to_earn_label);
            statusText = itemView.findViewById(ViewIds.status_text);
            arrowIcon = itemView.findViewById(ViewIds.arrow);
            currentLayout = itemView.findViewById(ViewIds.current_badge_layout);
            currentIcon = itemView.findViewById(ViewIds.current_badge_icon);
            currentPoints = itemView.findViewById(ViewIds.current_badge_points);
            nextLayout = itemView.findViewById(ViewIds.next_badge_layout);
            nextIcon = itemView.findViewById(ViewIds.next_badge_icon);
            nextPoints = itemView.findViewById(ViewIds.next_badge_points);
        }
    }

    /**
     * Package-private callback that receives the gameId taken from the tapped row's tag.
     */
    interface BadgeClickListener {
        void onHowToEarnClick(long gameId);
    }
}
