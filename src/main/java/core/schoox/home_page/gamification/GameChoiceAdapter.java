/*
 * Lists selectable games as rows of icon and title, and reports the LeaderboardItem of a tapped
 * row through SelectListener. The list starts empty and is replaced whole by setGames, which
 * redraws every row.
 */
package core.schoox.home_page.gamification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.home_page.leaderboard.LeaderboardItem;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class GameChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SelectListener listener;
    private ArrayList<LeaderboardItem> games = new ArrayList<>();

    GameChoiceAdapter(SelectListener listener) {
        this.listener = listener;
    }

    public void setGames(ArrayList<LeaderboardItem> games) {
        // The given list is kept by reference rather than copied, and notifyDataSetChanged rebinds
        // all rows.
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns GameHolder, so this check passes for every holder
        // made here.
        if (holder instanceof GameHolder) {
            LeaderboardItem game = games.get(position);
            Context context = holder.itemView.getContext();
            ((GameHolder) holder).icon.setImageDrawable(ContextCompat.getDrawable(context, game.getIconRes(false)));
            ((GameHolder) holder).name.setText(game.getTitle());
            ((GameHolder) holder).container.setTag(game);
            ((GameHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game is read back from the tag, so the tap reports whatever item the
                    // recycled row shows at that moment.
                    LeaderboardItem game = (LeaderboardItem) v.getTag();
                    listener.onGameSelected(game);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.game_choice_item, null);
        return new GameHolder(v);
    }

    public class GameHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private ImageView icon;
        private TextView name;

        public GameHolder(View v) {
            super(v);
            container = v.findViewById(ViewIds.root_layout);
            icon = v.findViewById(ViewIds.game_icon);
            name = v.findViewById(ViewIds.game_name);
            // The typeface is set once at creation because it does not depend on the bound item.
            name.setTypeface(SchooxUtils.typeface);
        }
    }

    public interface SelectListener {
        void onGameSelected(LeaderboardItem game);
    }
}
