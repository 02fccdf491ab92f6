/*
 * Shows a list of SkillItem entries as badge tiles and starts Activity_AwardBadge when a real
 * badge is tapped. An item whose level is -1 is a placeholder: it shows the placeholder drawable,
 * hides the count and ignores taps. Any other item loads its image from getCode() through Picasso
 * and shows its note as a "×N" count. On a tap, the item's level is sent as the "badgeId" extra,
 * together with the userId given at construction and awardRevokeBadgeMode set to false.
 */
package core.schoox.profile;

import android.content.Context;
import android.content.Intent;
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
import core.schoox.groups.Activity_AwardBadge;
import core.schoox.utils.SchooxUtils;

import java.util.List;

class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder> {
    private List<SkillItem> badges;
    private Context context;
    private long userId;

    BadgeAdapter(List<SkillItem> badges, Context context, long userId) {
        this.badges = badges;
        this.context = context;
        this.userId = userId;
    }

    @NonNull
    @Override
    public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.badgeItem, parent, false);
        return new BadgeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int position) {
        // A level of -1 marks a placeholder tile with no image URL and no count.
        if (badges.get(position).getLevel() == -1) {
            com.squareup.picasso.Picasso.get().load(DrawableIds.badgePlaceholder).into(holder.icon);
            // The count is hidden again here because a recycled holder may still be showing a
            // count from an earlier real badge.
            holder.countText.setVisibility(View.GONE);
        } else {
            com.squareup.picasso.Picasso.get().load(badges.get(position).getCode()).placeholder(DrawableIds.badgePlaceholder).into(holder.icon);
            // The count is hidden only when the note is exactly "1"; a note of "3" shows "×3".
            holder.countText.setVisibility(badges.get(position).getNote().equals("1") ? View.GONE : View.VISIBLE);
            // The text is set even when the count is hidden, so the view always carries the
            // current item's value.
            holder.countText.setText("\u00d7" + badges.get(position).getNote());
        }
        holder.titleText.setText(badges.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView titleText, countText;

        BadgeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.badgeImage);
            titleText = itemView.findViewById(ViewIds.badgeTitle);
            titleText.setTypeface(SchooxUtils.typeface);
            countText = itemView.findViewById(ViewIds.badgeCount);
            countText.setTypeface(SchooxUtils.typeface);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The item is looked up by its position at click time, not at bind time, so
            // placeholder taps are ignored even after the list shifts.
            if (badges.get(getAdapterPosition()).getLevel() != -1) {
                Intent intent = new Intent(context, Activity_AwardBadge.class);
                // The item's level value is passed as the badge id.
                intent.putExtra("badgeId", badges.get(getAdapterPosition()).getLevel());
                intent.putExtra("userId", userId);
                intent.putExtra("awardRevokeBadgeMode", false);
                context.startActivity(intent);
            }
        }
    }
}
