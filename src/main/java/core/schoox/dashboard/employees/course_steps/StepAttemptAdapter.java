/*
 * Fills one row per CourseStepResult, as used for the vignettes section. Each row shows the title,
 * then either a "No attempts" line with the other details hidden, or the best attempt, an optional
 * best score, the attempt count and a passed, failed or pending status. Because rows are recycled,
 * both branches set the visibility of the detail views explicitly. The last row also hides its row
 * container.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class StepAttemptAdapter extends RecyclerView.Adapter<StepAttemptAdapter.AttemptViewHolder> {
    private Context context;
    private List<CourseStepResult> attempts;
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public StepAttemptAdapter(Context context, List<CourseStepResult> attempts) {
        this.context = context;
        this.attempts = attempts;
    }

    @Override
    public void onBindViewHolder(final AttemptViewHolder holder, final int position) {
        final CourseStepResult result = attempts.get(position);
        // Only the last item hides rowContainer: with three results, position 2 hides it and
        // positions 0 and 1 show it. The else branch is needed because a recycled holder may have
        // been the last row before.
        if (position == attempts.size() - 1) {
            holder.rowContainer.setVisibility(View.GONE);
        } else {
            holder.rowContainer.setVisibility(View.VISIBLE);
        }
        // Stored on the holder at bind time; it changes when the holder is reused for another
        // item.
        holder.position = position;
        holder.titleView.setTypeface(SchooxUtils.typeface);
        holder.titleView.setText(result.getName());
        // For no attempts, the best-attempt label is reused for the message, and every other
        // detail, including the status and expand icons, is hidden.
        if (result.getAttempts() == 0) {
            holder.bestAttemptLabel.setTypeface(SchooxUtils.typeface);
            String translatedString = SchooxUtils.translate("No attempts");
            holder.bestAttemptLabel.setText(translatedString);
            holder.bestAttemptView.setVisibility(View.GONE);
            holder.bestScoreLabel.setVisibility(View.GONE);
            holder.bestScoreView.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
            holder.attemptCountView.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
        } else {
            // These may have been hidden when the holder last showed a result with no attempts, so
            // they are made visible first.
            holder.bestAttemptView.setVisibility(View.VISIBLE);
            holder.bestScoreLabel.setVisibility(View.VISIBLE);
            holder.bestScoreView.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.attemptCountView.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.bestAttemptLabel.setTypeface(SchooxUtils.typeface);
            String translatedString = SchooxUtils.translate("Best Attempt:");
            holder.bestAttemptLabel.setText(translatedString);
            holder.bestAttemptView.setTypeface(SchooxUtils.typeface);
            // Shows "-" whenever SchooxUtils.nullIfEmpty returns null for the best attempt, and
            // otherwise the value as given.
            holder.bestAttemptView.setText(SchooxUtils.nullIfEmpty(result.getBestAttempt()) == null ? "-" : result.getBestAttempt());
            holder.bestScoreLabel.setTypeface(SchooxUtils.typeface);
            translatedString = SchooxUtils.translate("Best Score:");
            holder.bestScoreLabel.setText(translatedString);
            holder.bestScoreView.setTypeface(SchooxUtils.typeface);
            holder.bestScoreView.setText(result.getScore());
            // Overrides the VISIBLE set above: the score label and value appear only when
            // isShowScore is true.
            holder.bestScoreLabel.setVisibility(result.isShowScore() ? View.VISIBLE : View.GONE);
            holder.bestScoreView.setVisibility(result.isShowScore() ? View.VISIBLE : View.GONE);
            holder.attemptCountView.setText(String.valueOf(result.getAttempts()));
            // Status order: passed and completed gives Passed, completed alone gives Failed, and
            // anything not completed is Pending even if pass is set; Pending shares the not-passed
            // color.
            if (result.isPass() && result.isCompleted()) {
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.statusPassed));
                String passed = SchooxUtils.translate("Passed");
                holder.statusView.setText(passed);
                holder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.passed));
            } else if (result.isCompleted()) {
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.statusFailed));
                String failed = SchooxUtils.translate("Failed");
                holder.statusView.setText(failed);
                holder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.notPassed));
            } else {
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.statusPending));
                String failed = SchooxUtils.translate("Pending");
                holder.statusView.setText(failed);
                holder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.notPassed));
            }
        }
    }

    @Override
    public AttemptViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for its layout parameters but not attached, as RecyclerView
        // attaches rows itself.
        View formView = LayoutInflater.from(context).inflate(LayoutIds.itemStepAttempt, viewGroup, false);
        return new AttemptViewHolder(formView);
    }

    @Override
    public int getItemCount() {
        // The list is used as passed, so it must not be null.
        return attempts.size();
    }

    /**
     * Caches each row's views once at creation so onBindViewHolder does no lookups.
     */
    public class AttemptViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView titleView, bestAttemptLabel, bestAttemptView, statusView, attemptCountView;
        TextView bestScoreLabel, bestScoreView;
        ImageView statusIcon, expandIcon;
        LinearLayout detailsContainer, rowContainer;

        public AttemptViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.attemptTitle);
            bestAttemptLabel = (TextView) itemView.findViewById(ViewIds.bestAttemptLabel);
            bestAttemptView = (TextView) itemView.findViewById(ViewIds.bestAttemptValue);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.statusIcon);
            statusView = (TextView) itemView.findViewById(ViewIds.statusText);
            attemptCountView = (TextView) itemView.findViewById(ViewIds.attemptCount);
            expandIcon = (ImageView) itemView.findViewById(ViewIds.expandIcon);
            bestScoreLabel = (TextView) itemView.findViewById(ViewIds.bestScoreLabel);
            bestScoreView = (TextView) itemView.findViewById(ViewIds.bestScoreValue);
            detailsContainer = (LinearLayout) itemView.findViewById(ViewIds.detailsContainer);
            rowContainer = (LinearLayout) itemView.findViewById(ViewIds.attemptRowContainer);
        }
    }
}
