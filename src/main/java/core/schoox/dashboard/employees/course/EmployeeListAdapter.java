/*
 * Renders a list of course Member rows in a RecyclerView, with an optional footer in the last
 * position. bind supplies the context, the list and an action listener, and it must run before the
 * RecyclerView asks for the count, since the list is null until then. Each bound row stores its
 * adapter position as a tag on its clickable views. Three click listeners read that tag to find
 * the Member, then either report it to EmployeeActionListener or open the member's profile.
 */
package core.schoox.dashboard.employees.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import java.util.List;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Member> items;
    private EmployeeActionListener listener;
    /**
     * When true, the last position is drawn as a footer instead of a member row; the setter does
     * not notify, so the change shows on the next rebind.
     */
    private boolean footerEnabled;

    EmployeeListAdapter() {
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show on the next
     * redraw; redraws all rows now.
     */
    public void bind(Context context, List<Member> items, EmployeeActionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        notifyDataSetChanged();

    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    /**
     * Scans the whole list without stopping, so if several members share the id the last one is
     * updated. The string is stored through setProgress, which onBindViewHolder later parses as a
     * number. Redraws even when no member matches.
     */
    public void updateItemNote(long memberId, String note) {

        int position = -1;
        for (int i = 0; i < items.size(); i++){
            if (items.get(i).getId() == memberId){

                position = i;
            }
        }
        if (position != -1){
            items.get(position).setProgress(note);
        }
        notifyDataSetChanged();

    }

    /**
     * Attached to the tools container; the tag set in onBindViewHolder gives the position of the
     * member passed to onEmployeeSelected.
     */
    private View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SchooxUtils.logDebug("employee pressed");
            // Detached while handling the click to ignore repeated taps
            view.setOnClickListener(null);

            int position = (int) view.getTag();
            if (listener != null)
                listener.onEmployeeSelected(items.get(position));
            notifyDataSetChanged();
            view.setOnClickListener(primaryClickListener);
        }
    };

    /**
     * Attached to the whole row; reports the tapped member to onEmployeeDetails, detaching itself
     * during the call in the same way as the tools listener.
     */
    private View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SchooxUtils.logDebug("employee pressed");
            view.setOnClickListener(null);

            int position = (int) view.getTag();
            if (listener != null)
                listener.onEmployeeDetails(items.get(position));
            notifyDataSetChanged();
            // Restores secondaryClickListener so the row keeps calling onEmployeeDetails on later
            // taps.
            view.setOnClickListener(secondaryClickListener);
        }
    };

    /**
     * Attached to the avatar; opens the profile for the member's id using the context given to
     * bind.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            Member member = items.get(position);
            ProfileLauncher.launchProfile(context, member.getId());
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 1 is the footer and type 0 a member row, the same numbers onCreateViewHolder inflates
     * by. Example: with five items and the footer on, position 4 is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (footerEnabled && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so they show only what the footer layout holds.
        if (holder instanceof EmployeeViewHolder ) {
            Member member = (Member) items.get(position);

            EmployeeViewHolder placeViewHolder = (EmployeeViewHolder) holder;


            String fullName = member.getName() + " " + member.getSurname();
            placeViewHolder.titleView.setText(fullName);
            if (member.isLocked()) {
                placeViewHolder.statusContainer.setVisibility(View.VISIBLE);
            } else {
                placeViewHolder.statusContainer.setVisibility(View.GONE);
            }

            // The progress string must parse as a double, and the int cast drops the fraction:
            // "67.9" gives a bar at 67 and the text "67 %".
            placeViewHolder.progressBar.setProgress((int) (Double.parseDouble(member.getProgress())));
            String percentage = (int) (Double.parseDouble(member.getProgress())) + " %";
            placeViewHolder.progressText.setText(percentage);
            if (member.isRequired()) {
                placeViewHolder.requiredContainer.setVisibility(View.VISIBLE);
                placeViewHolder.requiredView.setText(SchooxUtils.translate("Required"));
            } else {
                // INVISIBLE keeps the container's space in the layout, unlike GONE, which is used
                // for the status and tools containers.
                placeViewHolder.requiredContainer.setVisibility(View.INVISIBLE);
            }

            // The stored value is treated as seconds and multiplied by 1000L in long arithmetic to
            // get milliseconds before formatting.
            placeViewHolder.dateView.setText(DateUtils.formatTimestamp(member.getEnrolmentDateTimestamp() * 1000L, "MMM dd, yyyy"));
            placeViewHolder.subtitleView.setText(member.getTime());

            placeViewHolder.attemptsView.setText(String.format("%d", member.getCompletionsCount()));

            // The placeholder is set first so a recycled row does not show the previous member's
            // photo while Picasso loads; the same drawable is shown if loading fails.
            placeViewHolder.avatarView.setImageResource(DrawableIds.avatarPlaceholder);
            Picasso.get()
                    .load(member.getPhoto())
                    .error(DrawableIds.avatarPlaceholder)
                    .into(placeViewHolder.avatarView);
            // Tags are reset on every bind because holders are recycled; the click listeners read
            // them to find the member.
            placeViewHolder.avatarView.setTag(position);
            placeViewHolder.avatarView.setOnClickListener(profileClickListener);

            placeViewHolder.itemView.setTag(position);
            placeViewHolder.itemView.setOnClickListener(secondaryClickListener);
            // The source label shows when any of three completion flags is set. "as equivalent"
            // takes precedence over "by admin", and when only the maintain-progress flag is set
            // the label is visible with empty text.
            if (member.isCompleteByAdmin() || member.isCompleteAsEquivalent() || member.isCompleteByAdminAsMaintainProgress()){
                placeViewHolder.enrolmentSourceView.setVisibility(View.VISIBLE);

                String x = "";
                if (member.isCompleteAsEquivalent()){
                    x = SchooxUtils.translate("as equivalent");
                }
                else if (member.isCompleteByAdmin()){
                    x = SchooxUtils.translate("by admin");
                }

                placeViewHolder.enrolmentSourceView.setText(x);

            }
            else {
                placeViewHolder.enrolmentSourceView.setVisibility(View.INVISIBLE);
            }

            placeViewHolder.toolsView.setText(SchooxUtils.translate("Tools"));
            // When settings are off the container is hidden, but its tag and click listener are
            // still set below.
            if (member.isShowSettings()) {
                placeViewHolder.toolsContainer.setVisibility(View.VISIBLE);
            } else {
                placeViewHolder.toolsContainer.setVisibility(View.GONE);

            }
            placeViewHolder.toolsContainer.setTag(position);
            placeViewHolder.toolsContainer.setOnClickListener(primaryClickListener);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType 0 inflates a member row wrapped in EmployeeViewHolder; any other value inflates
        // the footer layout wrapped in FooterViewHolder.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType==0 ? LayoutIds.courseMemberItem : LayoutIds.listFooter, parent, false);
        return viewType==0 ? new EmployeeViewHolder(itemView) : new FooterViewHolder(itemView);

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the row's views, looked up once per inflated layout so that each bind can reuse them.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ProgressBar progressBar;
        private LinearLayout statusContainer;
        private TextView enrolmentSourceView;
        private TextView progressText;
        private RoundedImageView avatarView;
        private TextView attemptsView;
        private TextView dateView;
        private TextView requiredView;
        private TextView subtitleView;
        private LinearLayout requiredContainer;
        private LinearLayout toolsContainer;
        private TextView toolsView;


        public EmployeeViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(ViewIds.memberName);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.memberProgressBar);
            statusContainer = (LinearLayout) itemView.findViewById(ViewIds.memberStatusContainer);
            enrolmentSourceView = (TextView) itemView.findViewById(ViewIds.memberEnrolmentSource);
            progressText = (TextView) itemView.findViewById(ViewIds.memberProgressText);
            avatarView = (RoundedImageView) itemView.findViewById(ViewIds.memberAvatar);
            attemptsView = (TextView) itemView.findViewById(ViewIds.memberCompletions);
            dateView = (TextView) itemView.findViewById(ViewIds.memberEnrolmentDate);
            requiredView = (TextView) itemView.findViewById(ViewIds.memberRequiredText);
            subtitleView = (TextView) itemView.findViewById(ViewIds.memberTime);
            requiredContainer = (LinearLayout) itemView.findViewById(ViewIds.memberRequiredContainer);
            toolsContainer = (LinearLayout) itemView.findViewById(ViewIds.memberToolsContainer);
            toolsView = (TextView) itemView.findViewById(ViewIds.memberToolsText);

        }
    }

    /**
     * onEmployeeSelected fires from the tools container and onEmployeeDetails from a tap on the
     * row itself.
     */
    public interface EmployeeActionListener {

        public void onEmployeeSelected(Member employee);

        public void onEmployeeDetails(Member employee);
    }
}
