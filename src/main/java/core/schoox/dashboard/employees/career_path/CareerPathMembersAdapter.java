/*
 * Binds career path members to a RecyclerView, each row showing the member's name, photo, progress
 * bar, percentage and follow date. setData supplies the context, the list and the click listener
 * and refreshes the view. A row tap hands the member to that listener, and a photo tap opens the
 * member's profile. Each clicked view finds its member through the adapter position stored in its
 * tag during binding, and when showFooter is set the last position is drawn with the footer layout
 * instead of a member row.
 */
package core.schoox.dashboard.employees.career_path;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.DateUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.text.DecimalFormat;
import java.util.List;

public class CareerPathMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CareerPathMember> members;
    private Context context;
    private OnMemberClickListener listener;
    private boolean showFooter;
    /**
     * Looks the member up by the position tag, tells the listener, refreshes every row, and puts
     * itself back on the view; while the callback and refresh run, the view has no click listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SchooxUtils.logDebug("employee pressed");
            view.setOnClickListener(null);
            if (listener != null) {
                listener.onMemberClick(members.get((Integer) view.getTag()));
            }
            notifyDataSetChanged();
            view.setOnClickListener(itemClickListener);
        }
    };
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CareerPathMember member = members.get((int) view.getTag());
            ProfileLauncher.launchProfile(context, member.getUserId());
        }
    };

    CareerPathMembersAdapter() {}

    public boolean isShowFooter() {
        return showFooter;
    }

    public interface OnMemberClickListener {
        void onMemberClick(CareerPathMember member);
    }

    /**
     * members must be set here before the RecyclerView asks for a count, because getItemCount
     * reads its size.
     */
    public void setData(Context context, List<CareerPathMember> members, OnMemberClickListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows change on the next notify, such as the one setData sends.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        // The footer, when shown, takes the last of these positions rather than an extra one.
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and 0 a member row; with five members and showFooter set, positions
        // 0 to 3 are members and 4 is the footer.
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding, so only member rows are filled in.
        if (holder instanceof MemberViewHolder) {
            CareerPathMember member = members.get(position);
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            String name = member.getFirstName() + " " + member.getLastName();
            memberHolder.nameView.setText(name);
            memberHolder.metricLabel.setText(SchooxUtils.translate("Metric Strength"));
            String followLabel = SchooxUtils.translate("Follow Date") + " :";
            memberHolder.followDateLabel.setText(followLabel);
            // A null progress counts as 0. The bar takes the value cut to an int while the label
            // keeps up to two decimals, so 45.678 shows a bar at 45 and the text "45.68 %".
            double progressValue = member.getProgress() != null ? member.getProgress().doubleValue() : 0;
            memberHolder.progressBar.setProgress((int) progressValue);
            DecimalFormat df = new DecimalFormat("0.##");
            String progress = df.format(progressValue) + " %";
            memberHolder.percentView.setText(progress);

            // The follow date is in seconds and is turned into milliseconds for formatting; 0
            // means no date, and INVISIBLE hides the text while keeping its space.
            if (member.getFollowedDateTimestamp() != 0) {
                memberHolder.followDateView.setVisibility(View.VISIBLE);
                memberHolder.followDateView.setText(DateUtils.formatTimestamp(member.getFollowedDateTimestamp() * 1000L, "MMM dd, yyyy"));
            } else {
                memberHolder.followDateView.setText("");
                memberHolder.followDateView.setVisibility(View.INVISIBLE);
            }

            // The placeholder is set first so a recycled holder does not show the previous
            // member's photo while Picasso loads; a failed load also falls back to it.
            memberHolder.photoView.setImageResource(DrawableIds.placeholderPhoto);
            Picasso.get().load(member.getImageUrl()).error(DrawableIds.placeholderPhoto).into(memberHolder.photoView);

            // Tags are reset on every bind because holders are reused for other positions.
            memberHolder.photoView.setTag(position);
            memberHolder.photoView.setOnClickListener(photoClickListener);
            memberHolder.itemView.setTag(position);
            memberHolder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than 0 gets the footer layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.memberItemLayout, parent, false);
            return new MemberViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.footerItemLayout, parent, false);
            return new FooterViewHolder(view);
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView photoView;
        private TextView nameView;
        private TextView metricLabel;
        private TextView percentView;
        private ProgressBar progressBar;
        private TextView followDateLabel;
        private TextView followDateView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.nameViewId);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.progressBarId);
            photoView = (RoundedImageView) itemView.findViewById(ViewIds.photoViewId);
            percentView = (TextView) itemView.findViewById(ViewIds.percentViewId);
            metricLabel = (TextView) itemView.findViewById(ViewIds.metricLabelId);
            followDateLabel = (TextView) itemView.findViewById(ViewIds.followDateLabelId);
            followDateView = (TextView) itemView.findViewById(ViewIds.followDateViewId);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
