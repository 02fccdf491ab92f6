/*
 * Adapts a list of leader entries into ranked rows showing a trend badge, the rank number and its
 * ordinal suffix, name, points and avatar. The rank comes from list position, not from the entry,
 * so the list order given to setItems decides the numbering. setItems replaces the whole list
 * reference and redraws every row. Row taps go to the optional listener, and with a null listener
 * they are ignored.
 */
package core.schoox.leaderboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TopRankAdapter extends RecyclerView.Adapter<TopRankAdapter.RankViewHolder>{

    public interface OnRankClickListener {
        void onRankClick(LeaderboardData.LeaderEntry category);
    }

    private List<LeaderboardData.LeaderEntry> items = new ArrayList<>();
    private final OnRankClickListener listener;

    public TopRankAdapter(OnRankClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cb, parent, false);
        return new RankViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();

        final LeaderboardData.LeaderEntry entry = items.get(position);

        // Ranks are 1-based, so position 0 shows "1" with ordinalSuffix(1), and position 2 shows
        // "3".
        int currentPosition = position+1;

        // A trend of exactly -1 picks one badge drawable; any other value, including 0, picks the
        // other.
        int badgeResource = (entry.trend == -1) ? DrawableIds.t : DrawableIds.s;
        Drawable drawable = ContextCompat.getDrawable(ctx, badgeResource);

        holder.badgeImage.setImageDrawable(drawable);
        holder.rankText.setText(String.valueOf(currentPosition));
        holder.pointsText.setText(StringUtils.ordinalSuffix(currentPosition));
        holder.nameText.setText(String.valueOf(entry.firstname+" "+ entry.lastname));
        holder.scoreText.setText(String.valueOf(entry.points));

        // The row's current image is the placeholder while the photo loads, and a fixed drawable
        // is used if loading fails.
        Picasso.get()
                .load(entry.photo)
                .placeholder(holder.avatarImage.getDrawable())
                .error(DrawableIds.d6)
                .into(holder.avatarImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener, as the leaderboard fragment passes, makes row taps do nothing.
                if (listener != null) {
                    listener.onRankClick(entry);
                }
            }
        });
    }

    /**
     * Keeps the given list itself rather than a copy, so a sublist passed in stays tied to its
     * source list.
     */
    public void setItems(List<LeaderboardData.LeaderEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder{

        ImageView badgeImage;
        TextView rankText;
        TextView pointsText;
        TextView nameText;
        TextView scoreText;
        ImageView avatarImage;

        public RankViewHolder(View itemView) {
            super(itemView);

            badgeImage = (ImageView) itemView.findViewById(ViewIds.P0);
            rankText = (TextView) itemView.findViewById(ViewIds.dR);
            pointsText = (TextView) itemView.findViewById(ViewIds.cR);
            avatarImage = (ImageView) itemView.findViewById(ViewIds.WQ);
            nameText = (TextView) itemView.findViewById(ViewIds.ZQ);
            scoreText = (TextView) itemView.findViewById(ViewIds.bR);
        }
    }
}
