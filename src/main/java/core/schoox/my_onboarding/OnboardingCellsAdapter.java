/*
 * Draws one activity's timeline as a horizontal strip of day cells, one per day of the onboarding.
 * Cells are zero-based day columns matched against the activity's from and to values. The start
 * column gets the type marker and icon, columns strictly between start and end get the marker
 * only, and all others, including the end column itself, show just the background. Every cell
 * takes its background from getCellColor and reports the same activity on click. setData must run
 * before the strip is laid out, since binding reads item and listener.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public class OnboardingCellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnboardingActivity item;
    private CellClickListener listener;
    private long dayCount;

    /**
     * Maps activity types 1 to 4 onto a color resource for the marker; any other type yields 0.
     */
    public int getTypeColor(int type) {
        switch (type) {
            case 1:
                return ColorIds.course_color;
            case 2:
                return ColorIds.curriculum_color;
            case 3:
                return ColorIds.neutral_color;
            case 4:
                return ColorIds.metrics_color;
        }
        return 0;
    }

    /**
     * Uses the same type numbering as getTypeColor to pick the marker icon; 0 for unknown types.
     */
    public int getTypeIcon(int type) {
        switch (type) {
            case 1:
                return DrawableIds.ic_course;
            case 2:
                return DrawableIds.ic_curriculum;
            case 3:
                return DrawableIds.ic_announcement;
            case 4:
                return DrawableIds.ic_metrics;
        }
        return 0;
    }

    /**
     * Delay is tested first, so an activity that is 100 percent both delayed and completed shows
     * the delayed color. Anything short of 100 on both stays neutral, so 99 percent completed is
     * still neutral.
     */
    public int getCellColor(OnboardingActivity activity) {
        if (activity.getDelayedPercentage() == 100) {
            return ColorIds.delayed_color;
        }
        if (activity.getCompletedPercentage() == 100) {
            return ColorIds.completed_color;
        }
        return ColorIds.neutral_color;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_onboarding_cell, null);
        return new CellViewHolder(view);
    }

    /**
     * Replaces all three values together and refreshes, so the cell count and the drawn range
     * always come from the same call.
     */
    public void setData(OnboardingActivity item, long dayCount, CellClickListener listener) {
        this.item = item;
        this.dayCount = dayCount;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * The long day count is narrowed to int; a count of 14 gives 14 cells, positions 0 to 13.
     */
    @Override
    public int getItemCount() {
        return (int) dayCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CellViewHolder) {
            CellViewHolder cHolder = (CellViewHolder) holder;
            Context context = holder.itemView.getContext();
            // The start day shows the type icon, the following days before the end only the type marker
            if (item.getFrom() == position) {
                // Example with from 2 and to 5: column 2 gets icon and marker, columns 3 and 4 get
                // the marker alone, and columns 0, 1 and 5 onward fall to the last branch.
                cHolder.cellLayout.setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                getCellColor(item)
                        )
                );
                cHolder.dayLabelLayout.setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                getTypeColor((int) item.getType())
                        )
                );
                cHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(
                        context,
                        getTypeIcon((int) item.getType())
                ));
                cHolder.statusIcon.setVisibility(View.VISIBLE);
                cHolder.dayLabelLayout.setVisibility(View.VISIBLE);
            } else if (item.getFrom() < position && item.getTo() > position) {
                cHolder.cellLayout.setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                getCellColor(item)
                        )
                );
                cHolder.dayLabelLayout.setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                getTypeColor((int) item.getType())
                        )
                );
                // INVISIBLE rather than GONE keeps the icon's space, so marker cells stay the same
                // size as the start cell.
                cHolder.statusIcon.setVisibility(View.INVISIBLE);
                cHolder.dayLabelLayout.setVisibility(View.VISIBLE);
            } else {
                // Outside the range the marker is hidden, but the cell still takes the activity's
                // status color.
                cHolder.cellLayout.setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                getCellColor(item)
                        )
                );
                // INVISIBLE here too, so a cell keeps its layout size whichever branch it last
                // went through.
                cHolder.dayLabelLayout.setVisibility(View.INVISIBLE);
                cHolder.statusIcon.setVisibility(View.INVISIBLE);
            }
            // The click reads the adapter's current item, not a per-position value, so every cell
            // reports the same activity.
            cHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCellClick(item);
                }
            });
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cellLayout;
        private RelativeLayout dayLabelLayout;
        private ImageView statusIcon;

        CellViewHolder(View itemView) {
            super(itemView);
            cellLayout = (LinearLayout) itemView.findViewById(ViewIds.cell_layout);
            dayLabelLayout = (RelativeLayout) itemView.findViewById(ViewIds.cell_marker);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.cell_type_icon);
        }
    }

    /**
     * Implemented by OnboardingSectionsAdapter, which passes the clicked activity on up the chain.
     */
    public interface CellClickListener {
        void onCellClick(OnboardingActivity activity);
    }
}
