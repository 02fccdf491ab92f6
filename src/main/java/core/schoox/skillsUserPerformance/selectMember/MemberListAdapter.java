/*
 * Builds list rows for training evaluations, each showing the member's name, avatar, best job and
 * metric rank, and average job and metric score. A tapped row's evaluation goes to a
 * MemberClickListener. Rows are recycled through a MemberViewHolder kept in the view tag, and one
 * shared click listener finds a row's evaluation through the position stored in that holder. The
 * RatingType given at construction decides whether averages show as plain numbers with a star
 * image or as percentages.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.RatingType;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MemberListAdapter extends ArrayAdapter<TrainingEvaluation> {
    /**
     * Holder of the row that getView bound most recently.
     */
    MemberViewHolder currentHolder;
    /**
     * The same list handed to the ArrayAdapter superclass; getCount and getView read it directly.
     */
    private ArrayList<TrainingEvaluation> members;
    private MemberClickListener listener;
    /**
     * STARS shows bare averages next to a star image; any other type appends a percent sign.
     */
    private RatingType displayMode;

    public MemberListAdapter(Context context, ArrayList<TrainingEvaluation> values,
                             MemberClickListener clickListener, RatingType displayMode) {

        super(context, 0, values);
        members = values;
        listener = clickListener;
        this.displayMode = displayMode;
    }


    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * One listener serves every row: the tapped view's tag is its holder, and holder.position
     * picks the evaluation. The constructor's click listener is called without a null check, so
     * one must be given.
     */
    private View.OnClickListener onRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MemberViewHolder holder = (MemberViewHolder) view.getTag();
            listener.onMemberSelected(members.get(holder.position));
        }
    };

    /**
     * Inflates a row and looks up its views only when no recycled view is passed. A recycled view
     * reuses the holder in its tag, and its texts are set again for the current member. The avatar
     * is loaded with Picasso from the value of getComment, with the placeholder shown while
     * loading and on failure.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        final Locale locale = context.getResources().getConfiguration().locale;
        MemberViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(LayoutIds.member_performance_row, null);
            holder = new MemberViewHolder();
            holder.rootView = convertView;
            holder.nameText = (TextView) convertView.findViewById(ViewIds.title_text);
            holder.bestJobRankLabel = (TextView) convertView.findViewById(ViewIds.best_job_rank_label);
            holder.bestJobRankText = (TextView) convertView.findViewById(ViewIds.best_job_rank_text);
            holder.avgJobScoreLabel = (TextView) convertView.findViewById(ViewIds.avg_job_score_label);
            holder.avgJobScoreText = (TextView) convertView.findViewById(ViewIds.avg_job_score_text);
            holder.jobStarsImage = (ImageView) convertView.findViewById(ViewIds.job_stars_image);
            holder.bestMetricRankLabel = (TextView) convertView.findViewById(ViewIds.best_metric_rank_label);
            holder.bestMetricRankText = (TextView) convertView.findViewById(ViewIds.best_metric_rank_text);
            holder.avgMetricScoreLabel = (TextView) convertView.findViewById(ViewIds.avg_metric_score_label);
            holder.avgMetricScoreText = (TextView) convertView.findViewById(ViewIds.avg_metric_score_text);
            holder.metricStarsImage = (ImageView) convertView.findViewById(ViewIds.metric_stars_image);
            holder.avatarImage = (ImageView) convertView.findViewById(ViewIds.avatar_image);
            convertView.setTag(holder);
        }

        TrainingEvaluation member = members.get(position);
        // Read from the tag in both cases, so new and recycled rows take the same path from here
        // on.
        holder = (MemberViewHolder) convertView.getTag();
        currentHolder = holder;
        holder.position = position;

        holder.nameText.setText(member.getName());

        //Job rank
        boolean isBusinessRanked = !member.getTrainerPerformance().getRank().equalsIgnoreCase("-1");
        holder.bestJobRankLabel.setText(SchooxUtils.translate("Best Job Ranking:"));
        holder.bestJobRankText.setText(member.getTrainerPerformance().getRankTitle());
        holder.bestJobRankText.setVisibility(isBusinessRanked ? View.VISIBLE : View.GONE);
        //Job average
        holder.avgJobScoreLabel.setText(SchooxUtils.translate("Average Job Score:"));

        // An average of -1 shows as "-". Example: in percent mode an average of 80 reads "80%",
        // while in STARS mode 4.5 reads "4.5" with the star image visible.
        if (displayMode == RatingType.STARS) {
            holder.avgJobScoreText.setText(!member.getTrainerPerformance().getAverageScore().equalsIgnoreCase("-1") ? member.getTrainerPerformance().getAverageScore() : "-");
            holder.jobStarsImage.setVisibility(!member.getTrainerPerformance().getAverageScore().equalsIgnoreCase("-1") ? View.VISIBLE : View.GONE);
        } else {
            holder.avgJobScoreText.setText(!member.getTrainerPerformance().getAverageScore().equalsIgnoreCase("-1") ? member.getTrainerPerformance().getAverageScore() + "%" : "-");
        }

        //Metric rank
        boolean isSelfRanked = !member.getTraineePerformance().getRank().equalsIgnoreCase("-1");
        holder.bestMetricRankLabel.setText(SchooxUtils.translate("Best Metric Ranking:"));
        holder.bestMetricRankText.setText(member.getTraineePerformance().getRankTitle());
        holder.bestMetricRankText.setVisibility(isSelfRanked ? View.VISIBLE : View.GONE);

        //Metric average
        holder.avgMetricScoreLabel.setText(SchooxUtils.translate("Average Metric Score:"));

        if (displayMode == RatingType.STARS) {
            holder.avgMetricScoreText.setText(!member.getTraineePerformance().getAverageScore().equalsIgnoreCase("-1") ? member.getTraineePerformance().getAverageScore() : "-");
            holder.metricStarsImage.setVisibility(!member.getTraineePerformance().getAverageScore().equalsIgnoreCase("-1") ? View.VISIBLE : View.GONE);
        } else {
            holder.avgMetricScoreText.setText(!member.getTraineePerformance().getAverageScore().equalsIgnoreCase("-1") ? member.getTraineePerformance().getAverageScore() + "%" : "-");
        }

        //Load Avatar image
        Picasso.get()
                .load(member.getComment())
                .placeholder(DrawableIds.avatar_placeholder)
                .error(DrawableIds.avatar_placeholder)
                .into(holder.avatarImage);

        // The shared listener is set on every bind, and it reads the holder's updated position
        // when a row is tapped.
        holder.rootView.setOnClickListener(onRowClickListener);

        convertView.setTag(holder);
        return convertView;
    }

    public interface MemberClickListener {
        void onMemberSelected(TrainingEvaluation member);
    }

    public class MemberViewHolder {
        View rootView;
        /**
         * Row index from the latest bind, used by the shared click listener.
         */
        int position;
        TextView nameText;
        TextView bestJobRankLabel;
        TextView bestJobRankText;
        TextView bestMetricRankLabel;
        TextView bestMetricRankText;
        TextView avgJobScoreLabel;
        TextView avgJobScoreText;
        ImageView jobStarsImage;
        TextView avgMetricScoreLabel;
        TextView avgMetricScoreText;
        ImageView metricStarsImage;
        ImageView avatarImage;
    }
}
