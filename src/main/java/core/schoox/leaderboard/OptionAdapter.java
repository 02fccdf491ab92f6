/*
 * Lists `LeaderboardDropdowns.Unit` items in a RecyclerView, showing each item's name in one row.
 * Tapping a row reports that item's id, parsed as a long, and its name to the click listener given
 * to the constructor. The list is kept by reference, so a caller that changes it must also notify
 * this adapter.
 */
package core.schoox.leaderboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    private final List<LeaderboardDropdowns.Unit> items;
    private final OnOptionClickListener clickListener;
    public OptionAdapter(List<LeaderboardDropdowns.Unit> items, OnOptionClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        LeaderboardDropdowns.Unit item = items.get(position);
        LeaderboardFilterViewModel filterViewModel = ViewModelProviders.of((SchooxActivity) holder.itemView.getContext()).get(LeaderboardFilterViewModel.class);
        holder.titleView.setText(item.name);
        holder.itemView.setOnClickListener(v -> {
            // The item id must be a numeric string, or `parseLong` throws when the row is tapped.
            clickListener.onItemClick(Long.parseLong(item.id), item.name);
        });
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItem, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.optionTitle);
        }
    }

    /**
     * Receives the tapped item's id, already converted to a long, together with its display name.
     */
    interface OnOptionClickListener {
        void onItemClick(long id, String name);
    }
}
