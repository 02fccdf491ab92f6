/*
 * Feeds a RecyclerView with one row per assignee, showing name, avatar and goal progress, followed
 * by a loading footer while loadingMore is set. setSummaries replaces the list and refreshes the
 * view. getItemCount adds the footer row, getItemViewType marks the last position as type 1, and
 * onCreateViewHolder inflates the matching layout. Binding shows either a "no assigned goals"
 * message or a tinted progress bar with percent text. It then loads the avatar with Picasso and
 * sends row clicks to the listener when one is set.
 */
package core.schoox.goalListing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class GoalProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so counting works before any data arrives. setSummaries swaps in the caller's
     * list reference itself.
     */
    private ArrayList<Assignee> summaries = new ArrayList<>();
    private OnProgressClickListener listener;
    private boolean loadingMore;


    public interface OnProgressClickListener {
        void onProgressClick(Assignee summary);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setSummaries(ArrayList<Assignee> summaries) {
        this.summaries = summaries;
        notifyDataSetChanged();
    }

    public void setOnProgressClickListener(OnProgressClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag. It takes effect when the count and view types are next read.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public int getItemCount() {
        return summaries.size() + (loadingMore ? 1 : 0);
    }

    // Type 1 is the loading footer shown as the last row while more rows load.
    @Override
    public int getItemViewType(int position) {
        // Example: 3 assignees with loadingMore true give 4 rows, with the footer at position 3.
        if (loadingMore && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only assignee rows are bound; footers stay as inflated.
        if (holder instanceof ProgressViewHolder) {
            final Assignee summary = summaries.get(position);
            Context ctx = holder.itemView.getContext();
            ProgressViewHolder vh = (ProgressViewHolder) holder;
            // Set on every bind, though the message is shown only in the no-progress branch.
            vh.emptyText.setText(SchooxUtils.translate("No assigned Goals"));

            // A missing or negative progress means no goals. INVISIBLE keeps the progress area's
            // space in the layout, unlike the GONE used for the message in the other branch.
            if (summary.getProgress() == null || summary.getProgress() < 0) {
                vh.emptyText.setVisibility(View.VISIBLE);
                vh.progressContainer.setVisibility(View.INVISIBLE);
            } else {
                vh.emptyText.setVisibility(View.GONE);
                vh.progressContainer.setVisibility(View.VISIBLE);

                // Percentage scaled by ten and capped at 1000.
                long pct = Math.min(summary.getProgress() * 10L, 1000L);
                Drawable bar;
                // Same bands as goal rows: 20 gives 200, low; 50 gives 500, medium; 80 gives 800,
                // high.
                if (pct <= 333L) {
                    bar = ContextCompat.getDrawable(ctx, DrawableIds.assigneeProgressLow);
                } else if (pct < 666L) {
                    bar = ContextCompat.getDrawable(ctx, DrawableIds.assigneeProgressMedium);
                } else {
                    bar = ContextCompat.getDrawable(ctx, DrawableIds.assigneeProgressHigh);
                }
                vh.progressBar.setProgressDrawable(bar);
                vh.progressBar.setProgress((int) pct);
                // The text uses the unscaled, uncapped value, so 120 reads "120%" while the bar
                // holds 1000.
                vh.percentText.setText(summary.getProgress() + "%");
            }

            vh.title.setText(summary.getName());

            // The fallback drawable appears only if the load fails; no placeholder is set for the
            // time while loading.
            Picasso.get()
                    .load(summary.getImage())
                    .error(DrawableIds.assigneeImageFallback)
                    .into(vh.avatar);

            // The click goes on the root row. The null check lets rows be tapped before any
            // listener is set.
            vh.rootRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProgressClick(summary);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        // Type 0 makes an assignee row; any other type gets the loading footer layout.
        if (type == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.assigneeProgressItem, null);
            return new ProgressViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loadingFooter, null);
            return new FooterHolder(view);
        }
    }

    /**
     * Looks up the views once per holder and reuses them on each bind.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatar;
        private TextView title;
        private TextView emptyText;
        private ProgressBar progressBar;
        private TextView percentText;
        private RelativeLayout rootRow;
        private RelativeLayout progressContainer;

        public ProgressViewHolder(View view) {
            super(view);
            avatar = (RoundedImageView) view.findViewById(ViewIds.assigneeImage);
            title = (TextView) view.findViewById(ViewIds.assigneeName);
            emptyText = (TextView) view.findViewById(ViewIds.noGoalsText);
            progressContainer = (RelativeLayout) view.findViewById(ViewIds.progressLayout);
            progressBar = (ProgressBar) view.findViewById(ViewIds.goalProgressBar);
            percentText = (TextView) view.findViewById(ViewIds.percentText);
            rootRow = (RelativeLayout) view.findViewById(ViewIds.assigneeRow);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
}
