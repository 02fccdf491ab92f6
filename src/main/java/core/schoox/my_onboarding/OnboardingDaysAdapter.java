/*
 * Draws the day header above the onboarding grid: one label per day, numbered from 1. setDayCount
 * replaces the count and redraws. Its positions line up with the zero-based cell columns of
 * OnboardingCellsAdapter, so column 0 is labeled 1.
 */
package core.schoox.my_onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public class OnboardingDaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private long dayCount;

    public void setDayCount(long dayCount) {
        this.dayCount = dayCount;
        notifyDataSetChanged();
    }

    /**
     * The long count is narrowed to int. Before setDayCount is called the count is 0 and nothing
     * is drawn.
     */
    @Override
    public int getItemCount() {
        return (int) dayCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayViewHolder) {
            DayViewHolder dHolder = (DayViewHolder) holder;
            // Position 0 reads 1 and position 13 reads 14.
            dHolder.dayLabel.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_onboarding_day, null);
        return new DayViewHolder(view);
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView dayLabel;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayLabel = (TextView) itemView.findViewById(ViewIds.day_number);
        }
    }
}
