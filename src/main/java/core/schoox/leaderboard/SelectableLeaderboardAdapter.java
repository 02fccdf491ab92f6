/*
 * Adapts a list of leaderboard options into buttons, keeping one selected entry tracked by both
 * list position and id. setSelectedId and setItems mark the matching option, and binding an option
 * that is marked selected updates the tracked position and id. A tap on an entry other than the
 * tracked one moves the mark, reports the option to the listener and redraws all rows.
 */
package core.schoox.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.BadgeInfo;

import java.util.ArrayList;

public class SelectableLeaderboardAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnEntrySelectedListener {
        void onEntrySelected(LeaderboardData.LeaderboardOption option);
    }

    private OnEntrySelectedListener listener;
    private ArrayList<LeaderboardData.LeaderboardOption> items = new ArrayList<>();
    /**
     * Index of the selected entry; the click handler uses it to clear the old entry's flag, and
     * setItems resets it to 0.
     */
    private int selectedPosition;
    /**
     * Id kept across setItems calls so a new list gets the same entry marked.
     */
    private long selectedId = 0;

    public SelectableLeaderboardAdapter(OnEntrySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks every item with a matching id but does not clear other flags; if no id matches, the
     * position is left unchanged.
     */
    private void selectById(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).id) {
                items.get(i).selected = true;
                selectedPosition = i;
            }
        }
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setItems(ArrayList<LeaderboardData.LeaderboardOption> decodedItems) {
        items = decodedItems;
        selectedPosition = 0;
        selectById(selectedId);
        notifyDataSetChanged();
    }

    /**
     * Selects in the current list; setItems applies the selected id to a new list as well.
     */
    public void setSelectedId(long id) {
        selectedId = id;
        selectById(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ButtonViewHolder)) {
            return;
        }

        final LeaderboardData.LeaderboardOption option = items.get(position);
        Context context = holder.itemView.getContext();
        ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;

        buttonHolder.button.setText(option.title);
        buttonHolder.button.setSelected(option.selected);

        // Binding a selected row updates the tracked position and id, which keeps them in step
        // with the flags after any redraw.
        if (option.selected) {
            selectedPosition = position;
            selectedId = option.id;
        }

        int iconRes = BadgeInfo.resolveIconRes(option.icon, option.selected);

        buttonHolder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, iconRes),
                null,
                null,
                null
        );

        buttonHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing without a listener or on the already-selected row; the position
                // used is the one captured at bind time.
                if (listener != null && selectedPosition != position) {
                    items.get(selectedPosition).selected = false;
                    option.selected = true;
                    selectedId = option.id;
                    listener.onEntrySelected(option);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        private Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(ViewIds.FP);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View buttonLayout = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.p6, parent, false);
        return new ButtonViewHolder(buttonLayout);
    }
}
