/*
 * Feeds a RecyclerView with goal rows, plus one loading footer row at the end while more goals
 * load. setGoals replaces the list and refreshes the view. setLoadingMore decides whether
 * getItemCount adds an extra row, which getItemViewType reports as type 1 and onCreateViewHolder
 * turns into a FooterHolder. Binding fills only goal holders: texts, a style and placeholder
 * chosen by goal type, the Picasso image, the badge, a progress bar tinted by range and the task
 * count. Each row's click passes its goal to the registered listener.
 */
package core.schoox.goalListing;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class GoalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so counting works before setGoals. setGoals swaps in the caller's list
     * reference itself.
     */
    private ArrayList<GoalDetail> goals = new ArrayList<>();
    private OnGoalClickListener listener;
    /**
     * When true, one footer row is counted after the goals.
     */
    private boolean loadingMore;

    public interface OnGoalClickListener {
        void onGoalClick(GoalDetail goal);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Replaces the whole list and asks the RecyclerView to rebind every row.
     */
    public void setGoals(ArrayList<GoalDetail> goals) {
        this.goals = goals;
        notifyDataSetChanged();
    }

    public void setOnGoalClickListener(OnGoalClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag and sends no notification of its own. getItemCount and getItemViewType
     * read the new value on their next call.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public int getItemCount() {
        return goals.size() + (loadingMore ? 1 : 0);
    }

    // Type 1 is the loading footer shown as the last row while more goals load.
    @Override
    public int getItemViewType(int position) {
        // Example: with 5 goals and loadingMore true the count is 6, so position 5 is the footer
        // and positions 0 to 4 are goals.
        if (loadingMore && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders get no binding. Goal holders sit only at positions below goals.size(), so
        // goals.get stays in range.
        if (holder instanceof GoalViewHolder) {
            final GoalDetail goal = goals.get(position);
            Context ctx = holder.itemView.getContext();
            GoalViewHolder vh = (GoalViewHolder) holder;
            vh.title.setText(goal.getTitle());
            vh.summary.setText(goal.getDescription());

            // Empty text or the literal "null" in any case hides the line. A null subtitle matches
            // neither check and takes the visible branch. Both branches set visibility because
            // holders are recycled.
            if ("".equalsIgnoreCase(goal.getSubtitle()) || "null".equalsIgnoreCase(goal.getSubtitle())) {
                vh.subtitle.setVisibility(View.GONE);
            } else {
                vh.subtitle.setVisibility(View.VISIBLE);
                vh.subtitle.setText(goal.getSubtitle());
            }

            vh.author.setText(SchooxUtils.translate("by") + " " + goal.getCreator().getName());

            vh.typeLabel.setText(goal.getType());
            int placeholderResId;
            // The type string picks the text color, the label background and the avatar
            // placeholder. The comparison ignores case, and any other type gets the default style.
            if (goal.getType().equalsIgnoreCase("Organizational")) {
                vh.typeLabel.setTextColor(ContextCompat.getColor(ctx, ColorIds.organizationalGoalText));
                vh.typeLabel.setBackground(ContextCompat.getDrawable(ctx, DrawableIds.organizationalLabelBackground));
                placeholderResId = DrawableIds.organizationalGoalPlaceholder;
            } else if (goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                vh.typeLabel.setTextColor(ContextCompat.getColor(ctx, ColorIds.supervisorGoalText));
                vh.typeLabel.setBackground(ContextCompat.getDrawable(ctx, DrawableIds.supervisorLabelBackground));
                // Replaces the raw type text set above with the translated short label.
                vh.typeLabel.setText(SchooxUtils.translate("by Supervisor"));
                placeholderResId = DrawableIds.supervisorGoalPlaceholder;
            } else {
                vh.typeLabel.setTextColor(ContextCompat.getColor(ctx, ColorIds.defaultGoalText));
                vh.typeLabel.setBackground(ContextCompat.getDrawable(ctx, DrawableIds.defaultLabelBackground));
                placeholderResId = DrawableIds.defaultGoalPlaceholder;
            }

            // The type-specific placeholder stays in the avatar until the image from getImageUrl
            // loads.
            Picasso.get()
                    .load(goal.getImageUrl())
                    .placeholder(placeholderResId)
                    .into(vh.avatar);

            // The icon goes on the start side. The else branch clears it so a recycled row does
            // not keep the previous goal's icon.
            if (goal.hasBadgeIcon()) {
                vh.badge.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(ctx, DrawableIds.badgeIcon), null, null, null);
            } else {
                vh.badge.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

            vh.badge.setText(goal.getBadgeText());

            // Percentage scaled by ten and capped at 1000.
            long pct = Math.min(goal.getProgress() * 10L, 1000L);
            Drawable bar;
            // Bands on the scaled value: progress 30 gives 300, low; 66 gives 660, medium; 67
            // gives 670, high; 150 gives 1500, capped to 1000, high.
            if (pct <= 333L) {
                bar = ContextCompat.getDrawable(ctx, DrawableIds.goalProgressLow);
            } else if (pct < 666L) {
                bar = ContextCompat.getDrawable(ctx, DrawableIds.goalProgressMedium);
            } else {
                bar = ContextCompat.getDrawable(ctx, DrawableIds.goalProgressHigh);
            }
            vh.progressBar.setProgressDrawable(bar);
            vh.progressBar.setProgress((int) pct);

            // The final goal captured here makes each row's click report its own goal.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGoalClick(goal);
                }
            });

            // A count of one uses the singular translation key and a larger count the plural; zero
            // or less hides the view.
            if (goal.getTaskCount() > 0) {
                vh.taskCount.setVisibility(View.VISIBLE);
                String tasksText = SchooxUtils.translate(goal.getTaskCount() == 1
                        ? "Τask"
                        : "Τasks");
                vh.taskCount.setText(goal.getTaskCount() + " " + tasksText);
            } else {
                vh.taskCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 0 inflates a goal row; any other type inflates the loading footer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        if (type == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.goalListItem, null);
            return new GoalViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loadingFooter, null);
            return new FooterHolder(view);
        }
    }

    /**
     * Looks up a goal row's views once so binding can reuse them, and sets their fonts here rather
     * than on every bind.
     */
    public class GoalViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private TextView title;
        private TextView summary;
        private TextView author;
        private TextView typeLabel;
        private TextView badge;
        private TextView subtitle;
        private ProgressBar progressBar;
        private View container;
        private TextView taskCount;

        public GoalViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(ViewIds.goalImage);
            title = (TextView) view.findViewById(ViewIds.goalTitle);
            title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            author = (TextView) view.findViewById(ViewIds.goalAuthor);
            author.setTypeface(SchooxUtils.typeface);
            badge = (TextView) view.findViewById(ViewIds.goalBadge);
            badge.setTypeface(SchooxUtils.typeface);
            subtitle = (TextView) view.findViewById(ViewIds.goalSubtitle);
            subtitle.setTypeface(SchooxUtils.typeface);
            typeLabel = (TextView) view.findViewById(ViewIds.goalType);
            typeLabel.setTypeface(SchooxUtils.typeface);
            progressBar = (ProgressBar) view.findViewById(ViewIds.goalProgressBar);
            summary = (TextView) view.findViewById(ViewIds.goalDescription);
            summary.setTypeface(SchooxUtils.typeface);
            container = view.findViewById(ViewIds.goalContainer);
            taskCount = (TextView) view.findViewById(ViewIds.goalTaskCount);
        }
    }

    /**
     * The footer row has no views to bind.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
}
