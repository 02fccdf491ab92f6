/*
 * Bottom sheet that shows games in a single-column grid, hands the chosen game to a
 * ChoiceListener, then closes itself. The game list and listener come in through the package
 * constructor and are held in fields.
 */
package core.schoox.home_page.gamification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.home_page.leaderboard.LeaderboardItem;

import java.util.ArrayList;

public class GameChoiceSheet extends BottomSheetDialogFragment implements GameChoiceAdapter.SelectListener {
    private ChoiceListener listener;
    private ArrayList<LeaderboardItem> games = new ArrayList<>();
    private RecyclerView recyclerView;

    GameChoiceSheet(ArrayList<LeaderboardItem> games, ChoiceListener listener) {
        this.games = games;
        this.listener = listener;
    }

    /**
     * Public no-arg constructor that lets the framework recreate the sheet; an instance built this
     * way has an empty game list and no listener.
     */
    public GameChoiceSheet() {
    }

    @Override
    public void onGameSelected(LeaderboardItem game) {
        // The listener is told before dismiss, so it can start its work while the sheet closes.
        listener.onChoiceSelected(game);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.game_choice_sheet, container, false);

        GameChoiceAdapter adapter = new GameChoiceAdapter(this);
        recyclerView = root.findViewById(ViewIds.games_list);
        recyclerView.setAdapter(adapter);

        // A span count of 1 lays the games out as one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // Games are set after the adapter is attached, and setGames triggers a full bind of the
        // rows.
        adapter.setGames(games);

        return root;
    }

    //region Inner Classes / Interfaces
    public interface ChoiceListener {
        void onChoiceSelected(LeaderboardItem game);
    }
    //endregion
}
