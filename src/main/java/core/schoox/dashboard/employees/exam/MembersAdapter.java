/*
 * Binds each ExamMember to a result row showing name, score, attempts, best and last attempt
 * dates, exam hours, points and pass/fail status. When the loader flag is set, the last position
 * becomes a loading row. Two shared click listeners read the row position from the clicked view's
 * tag. A row tap goes to the OnMemberSelectedListener, and an avatar tap opens that member's
 * profile. Rows with no attempts hide the five detail rows and show the empty row instead. setData
 * supplies the context, list and listener, and must come before any binding.
 */
package core.schoox.dashboard.employees.exam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Employee;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.DateUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOAD = 1;

    private Context context;
    private List<ExamMember> members;
    /**
     * When true, the last list position is drawn as a loading row and its member is not bound.
     */
    private boolean loaderVisible;

    //Listener for clicked employees
    private OnMemberSelectedListener listener;

    MembersAdapter() {
        super();
    }

    public void setData(Context context, List<ExamMember> members,OnMemberSelectedListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * This does not notify the adapter, so the caller must trigger a rebind for the change to
     * show.
     */
    public void setLoaderVisible(boolean loaderVisible) {
        this.loaderVisible = loaderVisible;
    }

    public boolean isLoaderVisible() {
        return loaderVisible;
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to setData, so calling this before setData fails.
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (loaderVisible && position == getItemCount() - 1) ? VIEW_LOAD : VIEW_ITEM;
    }

    /**
     * OnClick listener for rows
     */
    private View.OnClickListener onRowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            SchooxUtils.logDebug("employee pressed");
            view.setOnClickListener(null);

            // The tag is the Integer position stored in onBindViewHolder, unboxed here.
            int position = (int) view.getTag();

            // A null listener is allowed, and the tap then only rebinds.
            if (listener != null) listener.onMemberSelected(members.get(position));

            // Rebinding every row makes any change the listener made to the members visible.
            notifyDataSetChanged();
            view.setOnClickListener(onRowClickListener);
        }
    };

    /**
     * OnClick listener for Avatars
     */
    private View.OnClickListener onProfileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int position = (int) view.getTag();

            // The cast relies on each ExamMember also being an Employee, so the profile can be
            // launched by its id.
            Employee employee = (Employee)members.get(position);

            ProfileLauncher.launchProfile(context,employee.getId());

        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MemberViewHolder) {

            ExamMember member = members.get(position);
            MemberViewHolder holder = (MemberViewHolder) viewHolder;
            String name = member.getFirstName() + " " + member.getLastName();
            holder.nameView.setText(name);
            String percentage = member.getScore() + "%";
            holder.percentView.setText(percentage);
            holder.attemptsView.setText(String.valueOf(member.getAttempts()));
	        // Timestamps are in seconds. Multiplying by 1000L keeps the result a long:
	        // 1,700,000,000 s becomes 1.7e12 ms, beyond the int range. The best-attempt date comes
	        // from getLastAttemptTimestamp and the last-attempt date from
	        // getRealLastAttemptTimestamp.
	        holder.bestAttemptDate.setText(DateUtils.formatTimestamp(member.getLastAttemptTimestamp() * 1000L, "MMM dd, yyyy"));

	        String bestAttemptTranslated = SchooxUtils.translate("Best Attempt") + ":";
	        holder.bestAttemptLabel.setText(bestAttemptTranslated);
	        holder.lastAttemptDate.setText(DateUtils.formatTimestamp(member.getRealLastAttemptTimestamp() * 1000L, "MMM dd, yyyy"));
	        String lastAttemptTranslated = SchooxUtils.translate("Last Attempt") + ":";
	        holder.lastAttemptLabel.setText(lastAttemptTranslated);
	        // scoreView is bound to the exam_hours view in the constructor, so it shows hours. The
	        // attempts count goes to the view with the score id.
	        holder.scoreView.setText(member.getTotalExamHours());
	        String pointsTranslated = SchooxUtils.translate("Points") + ":";
	        holder.pointsLabel.setText(pointsTranslated);
	        // Shows points earned over points possible, for example 8 and 10 become "8/10".
	        String points = member.getPointsGet() + "/" + member.getPointsAll();
	        holder.pointsView.setText(points);

	        // "-1" shows the failed style and "1" the passed style; any other value, or null,
	        // clears the icon and restores the layout's original text color.
	        if (member.getStatus() != null && member.getStatus().equals("-1")) {
		        holder.statusIcon.setImageResource(DrawableIds.ic_failed);
		        holder.statusView.setTextColor(context.getResources().getColor(ColorIds.failed));
	        } else if (member.getStatus() != null && member.getStatus().equals("1")) {
		        holder.statusIcon.setImageResource(DrawableIds.ic_passed);
		        holder.statusView.setTextColor(context.getResources().getColor(ColorIds.passed));
	        } else {
		        holder.statusIcon.setImageDrawable(null);
		        holder.statusView.setTextColor(holder.defaultStatusColors);
	        }

	        holder.statusView.setText(member.getStatusText());

	        // Any attempt count above 0 shows the detail rows. Zero or less shows the empty row.
	        // Every branch sets all six views, because holders are recycled between members.
	        if (member.getAttempts() > 0) {
		        holder.detailRow1.setVisibility(View.VISIBLE);
		        holder.detailRow2.setVisibility(View.VISIBLE);
		        holder.detailRow3.setVisibility(View.VISIBLE);
		        holder.detailRow4.setVisibility(View.VISIBLE);
		        holder.detailRow5.setVisibility(View.VISIBLE);
		        holder.emptyRow.setVisibility(View.GONE);
	        } else {
		        holder.detailRow1.setVisibility(View.GONE);
		        holder.detailRow2.setVisibility(View.GONE);
		        holder.detailRow3.setVisibility(View.GONE);
		        holder.detailRow4.setVisibility(View.GONE);
		        holder.detailRow5.setVisibility(View.GONE);
		        holder.emptyRow.setVisibility(View.VISIBLE);
	        }
	        // The note is set on every bind, whatever the attempt count.
	        holder.noteView.setText(member.getNoAttemptsStatus());

            // The avatar is reset before loading. Picasso then replaces it with the photo, or with
            // the same placeholder if the load fails.
            holder.avatarView.setImageResource(DrawableIds.avatar_placeholder);
            Picasso.get().load(member.getPhoto())
                    .error(DrawableIds.avatar_placeholder)
                    .into(holder.avatarView);

            // The positions stored as tags are what let the two shared listeners find the member
            // they act on.
            holder.avatarView.setTag(position);
            holder.avatarView.setOnClickListener(onProfileClickListener);

            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onRowClickListener);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_ITEM ?
                LayoutIds.exam_member_item : LayoutIds.loading_item, parent, false);

        // Loading rows get a FooterViewHolder, which binds nothing.
        return viewType == VIEW_ITEM ? new MemberViewHolder(itemView) : new FooterViewHolder(itemView);
    }

    /**
     * Receives the member of a tapped row. It is called before the adapter rebinds all rows.
     */
    public interface OnMemberSelectedListener {
        void onMemberSelected(ExamMember member);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView percentView;
        private RoundedImageView avatarView;
        private TextView attemptsView;
	    private TextView bestAttemptLabel;
	    private TextView bestAttemptDate;
	    private TextView lastAttemptLabel;
	    private TextView lastAttemptDate;
	    private TextView scoreView;
	    private TextView pointsLabel;
	    private TextView pointsView;
	    private TextView statusView;
	    private ImageView statusIcon;
	    private LinearLayout emptyRow;
	    private LinearLayout detailRow1;
	    private LinearLayout detailRow2;
	    private LinearLayout detailRow3;
	    private LinearLayout detailRow4;
	    private LinearLayout detailRow5;
	    private TextView noteView;
	    private ColorStateList defaultStatusColors;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.name);
            percentView = (TextView) itemView.findViewById(ViewIds.percentage);
            avatarView = (RoundedImageView) itemView.findViewById(ViewIds.avatar);
            attemptsView = (TextView) itemView.findViewById(ViewIds.score);
            bestAttemptLabel = (TextView) itemView.findViewById(ViewIds.best_attempt_label);
            bestAttemptDate = (TextView) itemView.findViewById(ViewIds.best_attempt_date);
            lastAttemptLabel = (TextView) itemView.findViewById(ViewIds.last_attempt_label);
            lastAttemptDate = (TextView) itemView.findViewById(ViewIds.last_attempt_date);
            pointsLabel = (TextView) itemView.findViewById(ViewIds.points_label);
            pointsView = (TextView) itemView.findViewById(ViewIds.points);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.status_icon);
            statusView = (TextView) itemView.findViewById(ViewIds.status);
            // These colors are captured before any bind changes them, so the else branch of the
            // status check can restore them on recycled rows.
            defaultStatusColors = statusView.getTextColors();
            detailRow1 = (LinearLayout) itemView.findViewById(ViewIds.detail_row_1);
            detailRow2 = (LinearLayout) itemView.findViewById(ViewIds.detail_row_2);
            detailRow3 = (LinearLayout) itemView.findViewById(ViewIds.detail_row_3);
            detailRow4 = (LinearLayout) itemView.findViewById(ViewIds.detail_row_4);
            detailRow5 = (LinearLayout) itemView.findViewById(ViewIds.detail_row_5);
            scoreView = (TextView) itemView.findViewById(ViewIds.exam_hours);
            emptyRow = (LinearLayout) itemView.findViewById(ViewIds.empty_row);
            noteView = (TextView) itemView.findViewById(ViewIds.note);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
