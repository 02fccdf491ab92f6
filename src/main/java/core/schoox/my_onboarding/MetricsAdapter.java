/*
 * Lists onboarding items as metric cards, with an optional trailing footer row. setMetrics
 * replaces the list and refreshes. A visible footer adds one extra row of view type 1 after the
 * metrics, and onCreateViewHolder picks the footer or metric layout from that type. In compact
 * mode each card takes layout weight 1 and also shows a second, assessment card with skills
 * figures; otherwise the training card takes weight 2 and the assessment card is hidden. Tapping a
 * card reports its item to the listener given at construction.
 */
package core.schoox.my_onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MetricsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<OnboardingItem> metrics;
    private boolean footerVisible;
    private DecimalFormat percentFormat = new DecimalFormat("0.##");
    private MetricClickListener listener;
    /**
     * Fixed at construction; it decides both card weight and whether the assessment card is shown.
     */
    private boolean compact;

    public MetricsAdapter(MetricClickListener listener, boolean compact) {
        this.listener = listener;
        this.compact = compact;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Stores the given list reference, so later changes made by the caller show after the next
     * refresh.
     */
    public void setMetrics(ArrayList<OnboardingItem> metrics) {
        this.metrics = metrics;
        notifyDataSetChanged();
    }

    /**
     * Only changes the flag; the row count follows on the next layout pass or notify call.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    /**
     * metrics must be set before the list lays out, because its size is read directly. With 3
     * metrics and the footer visible this returns 4.
     */
    @Override
    public int getItemCount() {
        int sum = 0;
        if (footerVisible) sum++;
        return metrics.size() + sum;
    }

    /**
     * With 3 metrics and the footer on, positions 0 to 2 are type 0 and position 3 is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // The last row is the footer while it is visible
        if (footerVisible && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Footer holders bind nothing. Only metric rows read data, and their positions always fall
     * inside the metrics list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MetricViewHolder) {
            OnboardingItem item = this.metrics.get(position);
            MetricViewHolder mHolder = (MetricViewHolder) holder;
            // The params are changed in place and set back so the new weight takes effect on the
            // next layout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.card.getLayoutParams();
            if (compact) {
                params.weight = 1;
            } else {
                params.weight = 2;
            }
            mHolder.card.setLayoutParams(params);
            mHolder.titleView.setText(item.getTitle());
            // Bars get the truncated integer and labels get the two-decimal value: 72.5 fills the
            // bar to 72 and shows 72.5% as text.
            mHolder.progressBar.setProgress((int) item.getTrainingCompleted());
            mHolder.percentText.setText(percentFormat.format(item.getTrainingCompleted()) + "%");
            mHolder.onTimeText.setText(SchooxUtils.translate("On Time") + ": " + percentFormat.format(item.getTrainingOnTimeCompleted()) + "%");
            if (compact) {
                mHolder.metricCard.setVisibility(View.VISIBLE);
                mHolder.metricProgress.setProgress((int) item.getSkillsCompleted());
                mHolder.metricPercent.setText(percentFormat.format(item.getSkillsCompleted()) + "%");
                mHolder.metricOnTime.setText(SchooxUtils.translate("On Time") + ": " + percentFormat.format(item.getSkillsOnTimeCompleted()) + "%");
            } else {
                mHolder.metricCard.setVisibility(View.GONE);
            }
            // The item is read back from the view tag at click time, so a recycled card reports
            // the item it is bound to now.
            mHolder.container.setTag(item);
            mHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnboardingItem item = (OnboardingItem) view.getTag();
                    listener.onMetricClick(item);
                }
            });
        }
    }

    /**
     * Type 0 inflates a metric card and any other type the shared list footer; the root is
     * inflated without a parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? LayoutIds.item_onboarding_metric : LayoutIds.item_list_footer,
                null
        );
        return viewType == 0 ? new MetricViewHolder(view) : new EmptyViewHolder(view);
    }

    /**
     * Holder for the footer row; it has no views to bind.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each view once. The two card labels are translated here, at creation, and are not
     * touched again on bind.
     */
    public class MetricViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ProgressBar progressBar;
        private TextView percentText;
        private TextView onTimeText;
        private CardView metricCard;
        private ProgressBar metricProgress;
        private TextView metricPercent;
        private TextView metricOnTime;
        private RelativeLayout container;
        private CardView card;
        private TextView metricLabel;
        private TextView completionLabel;

        public MetricViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(ViewIds.metric_container);
            titleView = (TextView) itemView.findViewById(ViewIds.metric_title);
            card = (CardView) itemView.findViewById(ViewIds.training_card);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.training_progress);
            percentText = (TextView) itemView.findViewById(ViewIds.training_percent);
            completionLabel = (TextView) itemView.findViewById(ViewIds.training_label);
            completionLabel.setText(SchooxUtils.translate("Training Completion"));
            onTimeText = (TextView) itemView.findViewById(ViewIds.training_on_time);
            metricCard = (CardView) itemView.findViewById(ViewIds.assessment_card);
            metricProgress = (ProgressBar) itemView.findViewById(ViewIds.assessment_progress);
            metricPercent = (TextView) itemView.findViewById(ViewIds.assessment_percent);
            metricLabel = (TextView) itemView.findViewById(ViewIds.assessment_label);
            metricLabel.setText(SchooxUtils.translate("Metric Assessment"));
            metricOnTime = (TextView) itemView.findViewById(ViewIds.assessment_on_time);
        }
    }

    /**
     * Receives the item of a tapped metric card.
     */
    public interface MetricClickListener {
        void onMetricClick(OnboardingItem item);
    }
}
