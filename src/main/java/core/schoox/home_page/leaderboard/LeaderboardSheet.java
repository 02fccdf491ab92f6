/*
 * A bottom sheet listing the leaderboards in a single-column grid through LeaderboardAdapter. A
 * tap forwards the item to the pick listener and then closes the sheet. The two-argument
 * constructor supplies the list and the listener; the no-argument one leaves the empty list and no
 * listener.
 */
package core.schoox.home_page.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class LeaderboardSheet extends BottomSheetDialogFragment
  implements LeaderboardAdapter.OnItemClickListener
{
  private OnLeaderboardPickListener pickListener;
  /**
   * Starts empty, so the sheet shows no rows unless the constructor replaces the list.
   */
  private ArrayList<LeaderboardItem> entries = new ArrayList<LeaderboardItem>();
  private RecyclerView recyclerView;

  public interface OnLeaderboardPickListener
  {
    void onLeaderboardPicked(LeaderboardItem leaderboardItem);
  }

  LeaderboardSheet(ArrayList<LeaderboardItem> leaderboards, OnLeaderboardPickListener onLeaderboardPickListener)
  {
    entries = leaderboards;
    pickListener = onLeaderboardPickListener;
  }

  /**
   * Fragments must have a public no-argument constructor so the framework can re-create them; here
   * the fields keep their defaults.
   */
  public LeaderboardSheet()
  {
  }

  @Override
  public void onItemClick(LeaderboardItem leaderboardItem)
  {
    // The listener is notified before the sheet is dismissed.
    pickListener.onLeaderboardPicked(leaderboardItem);
    dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
  {
    View view = layoutInflater.inflate(LayoutIds.bottom_sheet_leaderboard_list, viewGroup, false);
    LeaderboardAdapter leaderboardAdapter = new LeaderboardAdapter(this);
    recyclerView = (RecyclerView)view.findViewById(ViewIds.leaderboard_list);
    recyclerView.setAdapter(leaderboardAdapter);
    // A span count of 1 lays the items out in one column.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
    recyclerView.setLayoutManager(gridLayoutManager);
    // The items are set after the adapter is attached, and setItems redraws every row.
    leaderboardAdapter.setItems(entries);
    return view;
  }
}
