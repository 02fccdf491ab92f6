/*
 * Binds a list of ReviewCycle items to RecyclerView rows and shows a different set of detail rows
 * depending on the mode string. While hasMore is true, it appends one loading row at the end. The
 * owner sets the mode and listener, replaces the list with setItems, and toggles hasMore,
 * notifying the adapter afterwards because setHasMore does not. onCreateViewHolder picks the
 * layout from getItemViewType, and onBindViewHolder fills only cycle rows, leaving the loading row
 * as inflated. A tap on a row that allows viewing or reviewing is passed to OnCycleClickListener.
 */
package core.schoox.dashboard.performance_reviews.reviewByCycles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewCyclesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list itself, so items appended to that list show up once the
     * adapter is notified.
     */
    private ArrayList<ReviewCycle> items = new ArrayList<>();
    private OnCycleClickListener listener;
    private boolean hasMore;
    /**
     * Must be "reviewByEmployees" or "reviewByCycles" before the first bind: any other value
     * leaves the mode-specific rows unfilled, and null makes the string switch throw.
     */
    private String mode;
    /**
     * Taken from the parent in onCreateViewHolder and used while binding to resolve status
     * colours, so it is always set before any bind.
     */
    private Context context;

    @Override
    public int getItemCount() {
        // There is one extra position for the loading row. For example, 10 items with hasMore true
        // gives 11 rows, and position 10 is the loader.
        return items.size() + (hasMore ? 1 : 0);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setItems(ArrayList<ReviewCycle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnCycleClickListener listener) {
        this.listener = listener;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        // Does not notify; callers follow it with notifyDataSetChanged or setItems.
        this.hasMore = hasMore;
    }

    // Type 1 is the loading row, the extra last position getItemCount adds while more items are
    // fetched
    @Override
    public int getItemViewType(int position) {
        if (hasMore && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows are skipped, so items.get is only reached for positions below items.size().
        if (holder instanceof CycleViewHolder) {
            CycleViewHolder cycleViewHolder = (CycleViewHolder) holder;
            ReviewCycle item = items.get(position);

            // The reviewByEmployees case shows category, cycle, the period built from its start
            // and end, and the review date; the reviewByCycles case shows the period text, due
            // date and status. Rows are only ever made visible here, never hidden.
            switch (mode) {
                case "reviewByEmployees":
                    cycleViewHolder.title.setText(item.getName());

                    cycleViewHolder.categoryRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.categoryLabel.setText(SchooxUtils.translate("Category: "));
                    cycleViewHolder.categoryValue.setText(item.getCategory());

                    cycleViewHolder.cycleRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.cycleLabel.setText(SchooxUtils.translate("Cycle: "));
                    cycleViewHolder.cycleValue.setText(item.getCycleName());

                    cycleViewHolder.periodRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.periodLabel.setText(SchooxUtils.translate("Review Period: "));
                    cycleViewHolder.periodValue.setText(item.getPeriodStart() + " - " + item.getPeriodEnd());

                    cycleViewHolder.dateRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.dateLabel.setText(SchooxUtils.translate("Review Date: "));
                    cycleViewHolder.dateValue.setText(item.getReviewDate());
                    break;
                case "reviewByCycles":
                    cycleViewHolder.title.setText(item.getName());

                    cycleViewHolder.periodRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.periodLabel.setText(SchooxUtils.translate("Review Period: "));
                    cycleViewHolder.periodValue.setText(item.getReviewPeriod());

                    cycleViewHolder.dueRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.dueLabel.setText(SchooxUtils.translate("Due date: "));
                    cycleViewHolder.dueValue.setText(item.getDueTime());

                    cycleViewHolder.statusRow.setVisibility(View.VISIBLE);
                    cycleViewHolder.statusLabel.setText(SchooxUtils.translate("Status:"));
                    cycleViewHolder.statusValue.setText(item.getReviewStatus());
                    // Status 2 gets the accent colour; every other status gets the regular one.
                    cycleViewHolder.statusValue.setTextColor(item.getStatus() == 2 ? context.getResources().getColor(ColorIds.statusAccent) : context.getResources().getColor(ColorIds.statusRegular));
                    break;
            }

            // View wins over Review Now when both flags are set. With neither flag, the label and
            // icon are left untouched, and the row gets no click handler below.
            if (item.isCanView()) {
                cycleViewHolder.actionLabel.setText(SchooxUtils.translate("View"));
                cycleViewHolder.actionIcon.setImageResource(DrawableIds.viewIcon);
            } else if (item.isCanReview()) {
                cycleViewHolder.actionLabel.setText(SchooxUtils.translate("Review Now"));
                cycleViewHolder.actionIcon.setImageResource(DrawableIds.reviewNowIcon);
            }

            // The divider is shown only for rows without an action, and the listener is cleared so
            // a recycled holder cannot keep a previous item's handler.
            if (!item.isCanReview() && !item.isCanView()) {
                cycleViewHolder.divider.setVisibility(View.VISIBLE);
                cycleViewHolder.container.setOnClickListener(null);
            } else {
                cycleViewHolder.divider.setVisibility(View.GONE);
                // The handler captures this bind's item and reads the listener field at tap time,
                // so a listener set after binding still receives taps.
                cycleViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCycleClick(item);
                        }
                    }
                });
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType of 0 inflates a cycle row and anything else inflates the loading row; the
        // holder type chosen here is what onBindViewHolder tests with instanceof.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? LayoutIds.itemReviewCycle : LayoutIds.itemLoading, parent, false);
        return viewType == 0 ? new CycleViewHolder(view) : new LoadingViewHolder(view);
    }


    /**
     * ReviewCyclesFragment implements this and opens the per-employee screen from onCycleClick.
     */
    public interface OnCycleClickListener extends Serializable {
        void onCycleClick(ReviewCycle item);
    }

    /**
     * Carries no views of its own; its row only displays the inflated loading layout.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up every row container, label and value once when created, so binding only sets text,
     * colours, icons and visibility.
     */
    public class CycleViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView title;

        private LinearLayout categoryRow;
        private TextView categoryLabel;
        private TextView categoryValue;

        private LinearLayout cycleRow;
        private TextView cycleLabel;
        private TextView cycleValue;

        private LinearLayout periodRow;
        private TextView periodLabel;
        private TextView periodValue;

        private LinearLayout dateRow;
        private TextView dateLabel;
        private TextView dateValue;

        private LinearLayout dueRow;
        private TextView dueLabel;
        private TextView dueValue;

        private LinearLayout statusRow;
        private TextView statusLabel;
        private TextView statusValue;

        private ImageView actionIcon;
        private TextView actionLabel;

        private View divider;

        public CycleViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(ViewIds.reviewItemContainer);

            title = (TextView) view.findViewById(ViewIds.reviewTitle);

            categoryRow = (LinearLayout) view.findViewById(ViewIds.categoryLayout);
            categoryLabel = (TextView) view.findViewById(ViewIds.categoryLabel);
            categoryValue = (TextView) view.findViewById(ViewIds.categoryValue);

            cycleRow = (LinearLayout) view.findViewById(ViewIds.cycleLayout);
            cycleLabel = (TextView) view.findViewById(ViewIds.cycleLabel);
            cycleValue = (TextView) view.findViewById(ViewIds.cycleValue);

            periodRow = (LinearLayout) view.findViewById(ViewIds.reviewPeriodLayout);
            periodLabel = (TextView) view.findViewById(ViewIds.reviewPeriodLabel);
            periodValue = (TextView) view.findViewById(ViewIds.reviewPeriodValue);

            dateRow = (LinearLayout) view.findViewById(ViewIds.reviewDateLayout);
            dateLabel = (TextView) view.findViewById(ViewIds.reviewDateLabel);
            dateValue = (TextView) view.findViewById(ViewIds.reviewDateValue);

            dueRow = (LinearLayout) view.findViewById(ViewIds.dueDateLayout);
            dueLabel = (TextView) view.findViewById(ViewIds.dueDateLabel);
            dueValue = (TextView) view.findViewById(ViewIds.dueDateValue);

            statusRow = (LinearLayout) view.findViewById(ViewIds.statusLayout);
            statusLabel = (TextView) view.findViewById(ViewIds.statusLabel);
            statusValue = (TextView) view.findViewById(ViewIds.statusValue);

            actionIcon = (ImageView) view.findViewById(ViewIds.actionIcon);
            actionLabel = (TextView) view.findViewById(ViewIds.actionLabel);

            divider = view.findViewById(ViewIds.divider);
        }

    }

}
