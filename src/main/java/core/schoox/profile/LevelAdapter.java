/*
 * Lists point levels, each with its badge, the points it needs and a two-line "needed credits"
 * label, and dims the levels the user has not yet reached. The user's points are fixed at
 * construction. setItems supplies the levels and must run before the first layout, because items
 * starts null.
 */
package core.schoox.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

    private ArrayList<PointsBadge> items;
    /**
     * Compared with each level's threshold on bind; there is no setter, so a different value needs
     * a new adapter.
     */
    private long userPoints;

    public LevelAdapter(long userPoints){
        this.userPoints = userPoints;
    }

    @Override
    public void onBindViewHolder(final LevelViewHolder holder, final int position) {
        if (holder instanceof LevelViewHolder) {
            PointsBadge level = items.get(position);
            Context context = holder.itemView.getContext();

            // A level counts as reached when its points are at most the user's. With 500 user
            // points, a 500-point level shows at full opacity in normal colours, while a 600-point
            // level shows at 0.4 alpha with disabled colours.
            if(level.getPoints() <= userPoints){
                holder.iconView.setAlpha(1f);
                holder.pointsView.setTextColor(ContextCompat.getColor(context, ColorIds.text_primary));
                holder.labelView.setTextColor(ContextCompat.getColor(context, ColorIds.text_label));
            } else {
                holder.iconView.setAlpha(0.4f);
                holder.pointsView.setTextColor(ContextCompat.getColor(context, ColorIds.text_disabled));
                holder.labelView.setTextColor(ContextCompat.getColor(context, ColorIds.text_disabled));
            }

            // The placeholder is whatever drawable the recycled icon already holds, so the old
            // badge stays until the new one loads. A failed load shows the fallback badge.
            com.squareup.picasso.Picasso.get().load(level.getBadge()).placeholder(holder.iconView.getDrawable()).error(DrawableIds.badge_fallback).into(holder.iconView);
            holder.pointsView.setText(String.valueOf(level.getPoints()));
            holder.labelView.setText(SchooxUtils.translate("needed") + "\n" + SchooxUtils.translate("credits"));
        }
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_level, parent, false);
        return new LevelViewHolder(view);
    }

    public void setItems(ArrayList<PointsBadge> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class LevelViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView pointsView;
        private TextView labelView;

        public LevelViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ViewIds.level_icon);
            pointsView = itemView.findViewById(ViewIds.level_points);
            labelView = itemView.findViewById(ViewIds.level_label);
        }
    }
}
