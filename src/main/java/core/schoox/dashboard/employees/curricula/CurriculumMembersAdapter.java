/*
 * Binds a list of members to rows showing name, progress, enrolment and completion dates, avatar
 * and an optional tools button. An optional blank footer row can follow the members. setData
 * supplies the context, list and listener together and must be called before the adapter is
 * queried. View type 0 is a member row and type 1 is the footer, chosen in getItemViewType and
 * matched in onCreateViewHolder. Row, avatar and tools clicks find the member through the position
 * stored in each view's tag, then call the listener or open the profile.
 */
package core.schoox.dashboard.employees.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.R;
import core.schoox.dashboard.employees.course.Member;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.DateUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CurriculumMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Member> members;
    private Context context;
    private MemberActionListener listener;
    /**
     * setShowFooter does not notify the adapter, so the changed row count appears only after the
     * next refresh.
     */
    private boolean showFooter;

    CurriculumMembersAdapter() {
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * The list reference is kept rather than copied, and every row is rebound right away.
     */
    public void setData(Context context, List<Member> members, MemberActionListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        // Throws if setData has not been called yet. The footer adds one row after the last
        // member.
        return members.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With showFooter on and 5 members, position 5 renders as a footer after the last member.
        if (showFooter && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left as inflated; there is nothing to bind.
        if (holder instanceof MemberViewHolder) {
            Member member = members.get(position);
            MemberViewHolder h = (MemberViewHolder) holder;
            h.nameView.setText(member.getName() + " " + member.getSurname());

            if (member.isCompleteByAdmin()) {
                h.adminLayout.setVisibility(View.VISIBLE);
                h.adminText.setText(SchooxUtils.translate("by admin"));
            } else {
                h.adminLayout.setVisibility(View.GONE);
            }

            // The completion date shows only with a non-zero timestamp and a progress text of
            // exactly "100". A progress of "100.0" keeps it hidden.
            if (member.getDateCompletedTimestamp() != 0 && "100".equals(member.getProgress())) {
                h.completedLayout.setVisibility(View.VISIBLE);
                // The timestamp is multiplied by 1000 to turn seconds into milliseconds, and the L
                // suffix makes the product a long.
                h.completedDateText.setText(DateUtils.formatTimestamp(member.getDateCompletedTimestamp() * 1000L, "MMM dd, yyyy"));
            } else {
                h.completedLayout.setVisibility(View.GONE);
            }

            String progress;
            // Progress text is parsed as a double and truncated, so "87.6" shows "87 %" and fills
            // the bar to 87. Null or empty text shows "0 %". Non-numeric text makes parseDouble
            // throw.
            if (!(member.getProgress() == null || member.getProgress().equals(""))) {
                h.progressBar.setProgress((int) Double.parseDouble(member.getProgress()));
                progress = String.valueOf((int) Double.parseDouble(member.getProgress())) + " %";
            } else {
                progress = String.valueOf(0) + " %";
                h.progressBar.setProgress(0);
            }

            h.progressText.setText(progress);
            h.dateText.setText(DateUtils.formatTimestamp(member.getEnrolmentDateTimestamp() * 1000L, "MMM dd, yyyy"));
            h.positionText.setText(member.getTime());
            // The placeholder is set before Picasso loads, so a recycled row does not keep the
            // previous member's photo. A failed load also ends on the placeholder.
            h.avatar.setImageResource(R.drawable.avatar_placeholder);
            Picasso.get()
                    .load(member.getPhoto())
                    .error(R.drawable.avatar_placeholder)
                    .into(h.avatar);
            // Positions are stored as tags at bind time; the click listeners read them back to
            // index members.
            h.avatar.setTag(position);
            h.avatar.setOnClickListener(profileClickListener);

            h.itemView.setTag(position);
            h.itemView.setOnClickListener(itemClickListener);
            h.toolsText.setText(SchooxUtils.translate("Tools"));
            h.toolsLayout.setVisibility(member.isShowSettings() ? View.VISIBLE : View.GONE);
            h.toolsLayout.setOnClickListener(toolsClickListener);
            h.toolsLayout.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.g2_adapter_team_member : R.layout.row_blanco, parent, false);
        return viewType == 0 ? new MemberViewHolder(view) : new FooterViewHolder(view);
    }


    /*--------- View holders -------------*/
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private TextView progressText;
        private ProgressBar progressBar;
        private TextView nameView;
        private RoundedImageView avatar;
        private RelativeLayout completedLayout;
        private TextView completedDateText;
        private RelativeLayout adminLayout;
        private TextView adminText;
        private TextView positionText;
        private TextView dateText;
        private LinearLayout toolsLayout;
        private TextView toolsText;

        public MemberViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressText = (TextView) view.findViewById(R.id.progressText);
            avatar = (RoundedImageView) view.findViewById(R.id.avatar);
            dateText = (TextView) view.findViewById(R.id.date);
            positionText = (TextView) view.findViewById(R.id.position);
            completedLayout = (RelativeLayout) view.findViewById(R.id.completedLayout);
            completedDateText = (TextView) view.findViewById(R.id.completedDate);
            adminLayout = (RelativeLayout) view.findViewById(R.id.adminLayout);
            adminText = (TextView) view.findViewById(R.id.tvAdmin);
            toolsLayout = (LinearLayout) view.findViewById(R.id.llTools);
            toolsText = (TextView) view.findViewById(R.id.tvTools);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /*--------- Listeners ------------*/
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("employee pressed");
            // The listener is detached while the callback runs and reattached after.
            // notifyDataSetChanged rebinds every row, which also refreshes each row's tag and
            // listener.
            v.setOnClickListener(null);
            if (listener != null) {
                // The tag holds the Integer set in onBindViewHolder, and the cast unboxes it into
                // the list index.
                listener.onMemberSelected(members.get((int) v.getTag()));
            }
            notifyDataSetChanged();
            v.setOnClickListener(itemClickListener);
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Member member = members.get((int) v.getTag());
            // Opens the profile by member id, using the context given to setData.
            ProfileLauncher.launchProfile(context, member.getId());
        }
    };

    private View.OnClickListener toolsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("employee pressed");
            v.setOnClickListener(null);
            if (listener != null) {
                // The same tag serves both as the list index and as the position reported to the
                // listener.
                listener.onMemberToolsClick(members.get((int) v.getTag()), (int) v.getTag());
            }
            notifyDataSetChanged();
            v.setOnClickListener(toolsClickListener);
        }
    };

    /**
     * Implemented by the host to react to a row tap or a tools tap. Each click handler skips the
     * call when no listener is set.
     */
    public interface MemberActionListener {
        void onMemberSelected(Member member);

        void onMemberToolsClick(Member member, int position);
    }
}
