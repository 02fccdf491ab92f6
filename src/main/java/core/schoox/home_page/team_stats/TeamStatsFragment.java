/*
 * Shows the team statistics card on the home page from a TeamStatsData carried in a serializable
 * TeamStatsState. newInstance stores the state in the arguments, and onCreate restores it from the
 * saved bundle or from those arguments. onCreateView inflates the layout and calls bindViews,
 * which fills members, hours, completion and compliance rates and the show-more frame, then starts
 * a progress animation. The state must be set before onCreateView runs, and onSaveInstanceState
 * writes it back for recreation. Tapping the stats row opens the general dashboard activity.
 */
package core.schoox.home_page.team_stats;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class TeamStatsFragment extends Fragment {

    //views
    private LinearLayout clickableRow;
    private TextView nameText;
    private ImageView icon;
    private TextView teamMembersText;
    private TextView teamMembersLabel;
    private TextView hoursText;
    private TextView hoursLabel;
    private TextView moreText;
    private TextView completionRateLabel;
    private TextView completionRateText;
    private ProgressBar progressBar;
    private ProgressBar completionProgress;
    private FrameLayout alertFrame;
    private RelativeLayout complianceContainer;
    private TextView complianceRateLabel;
    private TextView complianceRateText;
    private ProgressBar complianceProgress;

    /**
     * Set only in onCreate; a null state or null data throws inside bindViews, which logs it and
     * stops binding at that view.
     */
    private TeamStatsState state;

    //views----------------------------------------------------------------------------------------------------------------------

    private void bindViews(View v) {
        // Every exception in the steps below is logged and ends binding at that point, so later
        // views keep their layout defaults and the animation does not start.
        try {
            Context provider = getContext();

            nameText = v.findViewById(ViewIds.section_title);
            nameText.setText(state.data.getTitle());

            icon = v.findViewById(ViewIds.section_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(provider, DrawableIds.stats_icon));

            // This is a separate bar from the two rate bars; only the animation at the end of this
            // method drives it.
            progressBar =  v.findViewById(ViewIds.animated_progress);

            teamMembersText = v.findViewById(ViewIds.team_members_value);
            teamMembersLabel  = v.findViewById(ViewIds.team_members_label);
            // The member count goes through formatCount, while hours are shown as the raw server
            // text.
            teamMembersText.setText(SchooxUtils.formatCount(state.data.getTeamMembers()));
            teamMembersText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            teamMembersLabel.setTypeface(SchooxUtils.typeface);
            teamMembersLabel.setText(SchooxUtils.translate("Team Members"));

            hoursText = v.findViewById(ViewIds.total_hours_value);
            hoursLabel = v.findViewById(ViewIds.total_hours_label);
            hoursLabel.setText(state.data.getTotalHoursLabel());
            hoursLabel.setTypeface(SchooxUtils.typeface);
            hoursText.setText(state.data.getTotalHours());
            hoursText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            completionRateText = v.findViewById(ViewIds.completion_rate_value);
            completionRateLabel = v.findViewById(ViewIds.completion_rate_label);
            completionRateLabel.setText(SchooxUtils.translate("Average Completion Rate"));
            completionRateLabel.setTypeface(SchooxUtils.typeface);
            completionProgress = v.findViewById(ViewIds.completion_rate_progress);
            // Three cases: a real rate such as "45%" drops the sign, parses as 45 and sets the bar
            // to 45; "-" is shown as is with the bar at 0; null shows an empty text with the bar
            // at 0.
            if (state.data.getCompletionRate() != null && !state.data.getCompletionRate().equals("-")) {
                // Integer.parseInt needs a whole number once "%" is removed. Text such as "45.5%"
                // or " 45%" throws into the outer catch, which skips the rest of the card.
                completionProgress.setProgress(Integer.parseInt(state.data.getCompletionRate().replace("%", "")));
                completionRateText.setText(state.data.getCompletionRate());
            } else if (state.data.getCompletionRate() != null && state.data.getCompletionRate().equals("-") ){
                completionRateText.setText(state.data.getCompletionRate());
                completionProgress.setProgress(0);
            } else  {
                completionRateText.setText("");
                completionProgress.setProgress(0);
            }

            complianceContainer = v.findViewById(ViewIds.compliance_container);
            // Only a flag of exactly 1 shows the compliance row; the rate below is still bound
            // even when the row is hidden.
            complianceContainer.setVisibility(state.data.getComplianceRateEnabled() == 1 ? View.VISIBLE : View.GONE);
            complianceRateText = v.findViewById(ViewIds.compliance_rate_value);
            complianceRateLabel = v.findViewById(ViewIds.compliance_rate_label);
            complianceRateLabel.setText(SchooxUtils.translate("Compliance Rate"));
            complianceRateLabel.setTypeface(SchooxUtils.typeface);
            complianceProgress = v.findViewById(ViewIds.compliance_rate_progress);
            // Same three cases as the completion rate, with the same whole-number requirement for
            // parseInt.
            if (state.data.getComplianceRate() != null && !state.data.getComplianceRate().equals("-")) {
                complianceProgress.setProgress(Integer.parseInt(state.data.getComplianceRate().replace("%", "")));
                complianceRateText.setText(state.data.getComplianceRate());
            } else if (state.data.getComplianceRate() != null && state.data.getComplianceRate().equals("-")) {
                complianceProgress.setProgress(0);
                complianceRateText.setText(state.data.getComplianceRate());
            } else{
                complianceProgress.setProgress(0);
                complianceRateText.setText("");
            }

            moreText = v.findViewById(ViewIds.show_more_text);
            moreText.setTypeface(SchooxUtils.typeface);
            alertFrame = (FrameLayout) v.findViewById(ViewIds.show_more_frame);
            // Only visibility depends on hasMore; the colors below are applied in both cases.
            if (state.data.hasMore()) {
                alertFrame.setVisibility(View.VISIBLE);
                moreText.setText(state.data.getShowMoreTitle());
            } else alertFrame.setVisibility(View.GONE);
            // A brand index of 6 picks the alternate text color and background; every other index
            // gets the default pair.
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                moreText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.show_more_text_alt));
                alertFrame.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.show_more_background_alt));
            } else {
                moreText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.show_more_text));
                alertFrame.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.show_more_background));
            }

            clickableRow = v.findViewById(ViewIds.stats_row);
            // The tap starts the general dashboard from this fragment; no listener or show-more
            // URL is involved.
            clickableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_GeneralDashboard.class);
                    startActivity(intent);

                }
            });

            // This bar animates from 0 to 50 over one second on every bind, independent of the
            // parsed data.
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar,
                    "progress", 0, 50);
            animation.setDuration(1000); // Set the duration of the animation in milliseconds
            animation.setInterpolator(new LinearInterpolator()); // Apply a linear interpolation for smooth animation

            // Start the animation
            animation.start();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static class TeamStatsState implements Serializable {
        /**
         * Kept together with the data so one Serializable entry under "state" restores the whole
         * card.
         */
        final long academyId;
        final long userId;
        final TeamStatsData data;

        public TeamStatsState(long academyId, long userId, TeamStatsData data) {
            this.academyId = academyId;
            this.userId = userId;
            this.data = data;
        }
    }

    /**
     * No listener is taken; the row's tap needs only the fragment's own activity.
     */
    public static TeamStatsFragment newInstance(TeamStatsState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        TeamStatsFragment fragment = new TeamStatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //state------------------------------------------------------------------------------------------------------------------------
    private void readState(Bundle b) {
        this.state = (TeamStatsState) b.getSerializable("state");
    }


    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        // The saved bundle wins over the arguments; both carry the state under "state".
        if (b == null)
            b = this.getArguments();

        readState(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied here.
        View v = inflater.inflate(LayoutIds.team_stats_fragment, null);
        bindViews(v);
        return v;
    }

    /**
     * Writing the state here lets a recreated fragment read it in onCreate, where the saved bundle
     * replaces the arguments.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //state
        outState.putSerializable("state", state);

        super.onSaveInstanceState(outState);
    }
}
