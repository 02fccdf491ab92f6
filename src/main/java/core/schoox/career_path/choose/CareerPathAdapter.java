/*
 * Binds each CareerJob to an expandable row. A job's locked flag decides whether its details area
 * is shown and which arrow is drawn. Its selected flag marks whether ranking data has arrived, and
 * the pending layout is shown until then. Tapping the header asks the listener to load the ranking
 * when none is present, flips the details and stores the new state back into the locked flag. The
 * preview and follow buttons carry the row position as their view tag, which two shared click
 * listeners read and hand to the listener.
 */
package core.schoox.career_path.choose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.careerpath.CareerJob;
import core.schoox.utils.CircleProgress;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CareerPathAdapter extends RecyclerView.Adapter<CareerPathAdapter.JobViewHolder> {

    private Context context;
    private List<CareerJob> jobs;
    private PathActionListener listener;

    /**
     * One instance serves every row because the position comes from the button's tag, set during
     * binding, rather than from a captured variable.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            if (listener != null) {
                listener.followPath(position);
            }
        }
    };

    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            if (listener != null) {
                listener.previewPath(position);
            }
        }
    };

    /**
     * The list is kept by reference, so jobs the owner removes from that same list disappear from
     * the rows on the next notify call.
     */
    public CareerPathAdapter(Context context, List<CareerJob> jobs, PathActionListener listener) {
        this.context = context;
        this.jobs = jobs;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final JobViewHolder holder, final int position) {
        CareerJob job = jobs.get(position);

        holder.jobName.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.jobName.setText(job.getName());

        holder.rankLabel.setTypeface(SchooxUtils.typeface);
        holder.rankLabel.setText(SchooxUtils.translate("Your Ranking:"));
        holder.rankValue.setTypeface(SchooxUtils.typeface);
        holder.storeLabel.setTypeface(SchooxUtils.typeface);
        holder.storeRankValue.setTypeface(SchooxUtils.typeface);

        holder.previewButton.setText(SchooxUtils.translate("Preview Path"));
        holder.followButton.setText(SchooxUtils.translate("Follow Path"));

        holder.percentText.setTypeface(SchooxUtils.typeface);
        holder.strengthLabel.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.strengthLabel.setText(SchooxUtils.translate("Your Jobs Strength"));

        // The details area follows the job's locked flag, which the header click keeps in step, so
        // a recycled or rebound row reopens as the user left it.
        holder.detailsLayout.setVisibility(job.isLocked() ? View.VISIBLE : View.GONE);

        holder.jobIcon.setImageDrawable(SchooxUtils.tintDrawable(holder.itemView.getContext(), DrawableIds.ic_job,
                Color.parseColor("#a3acb1")));

        if (job.isLocked()) {
            holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_arrow_expanded));
        } else {
            holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_arrow_collapsed));

        }

        // Until the ranking has been loaded only the pending layout is shown
        if (!jobs.get(position).isSelected()) {
            holder.pendingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.pendingLayout.setVisibility(View.GONE);

            // The rank arrives as a string: an empty value or the literal text "null" leaves the
            // field blank, otherwise it is parsed as an integer, e.g. "3" is passed as 3 to
            // ordinalSuffix.
            if (job.getChoice().getRank().equals("") || job.getChoice().getRank().equals("null")) {
                holder.rankValue.setText("");
            } else {
                holder.rankValue.setText(SchooxUtils.ordinalSuffix(Integer.parseInt(job.getChoice().getRank())));
            }

            // Only the first store is shown; with no stores the store views are cleared.
            if (!job.getChoice().getStores().isEmpty()) {
                StoreRank storeRank = job.getChoice().getStores().get(0);
                holder.storeLabel.setText(storeRank.getName() + ":");

                if (storeRank.getRank().equals("") || storeRank.getRank().equals("null")) {
                    holder.storeRankValue.setText("");
                } else {
                    holder.storeRankValue.setText(SchooxUtils.ordinalSuffix(Integer.parseInt(storeRank.getRank())));
                }
            } else {
                holder.storeLabel.setText("");
                holder.storeRankValue.setText("");
            }

            // yourSkill drives both the circular progress and its label, e.g. 65 sets a progress
            // of 65 and the text "65%".
            holder.progress.setProgress(job.getChoice().getYourSkill());
            holder.percentText.setText(job.getChoice().getYourSkill() + "%");

            // The tags must be rewritten on every bind because holders are recycled and the shared
            // listeners learn the position only from the tag.
            holder.followButton.setOnClickListener(followClickListener);
            holder.followButton.setTag(position);

            holder.previewButton.setOnClickListener(previewClickListener);
            holder.previewButton.setTag(position);

        }

        // A fresh listener is made per bind and captures this bind's position and holder.
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {

                    // A ranking request goes out only while the job has no details; once
                    // setJobDetails has marked it selected, a tap just shows or hides what is
                    // already bound.
                    if (!jobs.get(position).isSelected())
                        listener.loadRanking(position);

                    listener.onItemToggled(position);
                }

                // Visibility is flipped first and the locked flag is then derived from the new
                // visibility, so the two cannot disagree; e.g. a collapsed row becomes visible and
                // its job's locked flag becomes true.
                holder.detailsLayout.setVisibility(holder.detailsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                jobs.get(position).setLocked(holder.detailsLayout.getVisibility() == View.VISIBLE);

                if (holder.detailsLayout.getVisibility() == View.VISIBLE) {
                    holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_arrow_expanded));

                } else {
                    holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_arrow_collapsed));
                }
            }
        });
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(LayoutIds.item_career_job, parent, false);
        return new JobViewHolder(view);
    }

    /**
     * Looks up the row's child views once so each bind can reuse them without searching the layout
     * again.
     */
    public class JobViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView jobName;
        RelativeLayout detailsLayout;
        ImageView arrowIcon;
        ImageView jobIcon;

        TextView rankLabel;
        TextView rankValue;
        TextView storeLabel;
        TextView storeRankValue;
        Button previewButton;
        Button followButton;

        CircleProgress progress;
        TextView percentText;
        TextView strengthLabel;
        RelativeLayout pendingLayout;

        public JobViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(ViewIds.header_layout);
            jobName = itemView.findViewById(ViewIds.job_name);
            detailsLayout = itemView.findViewById(ViewIds.details_layout);
            arrowIcon = itemView.findViewById(ViewIds.arrow_icon);
            jobIcon = itemView.findViewById(ViewIds.job_icon);

            rankLabel = itemView.findViewById(ViewIds.rank_label);
            rankValue = itemView.findViewById(ViewIds.rank_value);
            storeLabel = itemView.findViewById(ViewIds.store_label);
            storeRankValue = itemView.findViewById(ViewIds.store_rank_value);
            previewButton = itemView.findViewById(ViewIds.preview_button);
            followButton = itemView.findViewById(ViewIds.follow_button);

            progress = itemView.findViewById(ViewIds.strength_progress);
            percentText = itemView.findViewById(ViewIds.percent_text);
            strengthLabel  = itemView.findViewById(ViewIds.strength_label);

            pendingLayout = itemView.findViewById(ViewIds.pending_layout);

        }
    }

    /**
     * Only redraws all rows; the caller has to remove the job from the shared list before calling,
     * as the adapter never edits the list here.
     */
    public void onJobRemoved(int position) {
        notifyDataSetChanged();
    }

    /**
     * Receives a finished ranking load: marking the job selected switches its row from the pending
     * layout to the bound details on the full redraw.
     */
    public void setJobDetails(JobPathDetails details, int position) {
        jobs.get(position).setSelected(true);
        jobs.get(position).setChoice(details);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Implemented by the fragment; every position is an index into the shared jobs list.
     */
    public interface PathActionListener {
        void loadRanking(int position);
        void previewPath(int position);
        void onItemToggled(int position);
        void followPath(int position);
    }
}
