/*
 * Shows the personal course statistics card on the home page from a CourseStatsData carried in a
 * serializable CourseStatsState. newInstance puts the state into the arguments bundle, and
 * onCreate reads it back from the saved bundle or from the arguments. onCreateView then inflates
 * the layout and lets bindViews fill each value and label from that state. onCreate must run
 * before onCreateView because bindViews reads the state field, and onSaveInstanceState writes the
 * same state back so a recreated fragment binds the same values. Tapping the stats row calls
 * onSettingsOpened on the listener.
 */
package core.schoox.home_page.course_stats;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import core.schoox.home_page.HomePageFragment.HomeListener;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class CourseStatsFragment extends Fragment {

    //listeners
    private HomeListener listener;

    //views
    private LinearLayout clickableRow;
    private TextView nameText;
    private ImageView icon;
    private TextView totalHoursText;
    private TextView totalHoursLabel;
    private TextView totalCoursesText;
    private TextView totalCoursesLabel;
    private TextView completionText;
    private TextView completionLabel;
    private TextView dueCoursesLabel;
    private TextView dueCoursesText;
    private TextView completionRateLabel;
    private TextView completionRateText;
    private TextView moreText;
    private ProgressBar completionProgress;
    private FrameLayout alertFrame;

    /**
     * Set only by readState in onCreate. Every value shown by bindViews comes from its data, so a
     * null state or null data throws inside bindViews and is logged, leaving the layout's own
     * texts.
     */
    private CourseStatsState state;

    //views----------------------------------------------------------------------------------------------------------------------

    private void bindViews(View v) {
        // Any exception is logged and stops binding partway. A rate that does not parse only
        // leaves the progress bar at its layout default.
        try {
            Context provider = getContext();

            nameText = v.findViewById(ViewIds.section_title);
            nameText.setText(state.data.getTitle());
            icon = v.findViewById(ViewIds.section_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(provider, DrawableIds.stats_icon));

            totalHoursText = v.findViewById(ViewIds.total_hours_value);
            totalHoursLabel = v.findViewById(ViewIds.total_hours_label);
            // The hours value and label are server strings shown as given, so an absent key shows
            // an empty text.
            totalHoursLabel.setText(state.data.getTotalHoursLabel());
            totalHoursLabel.setTypeface(SchooxUtils.typeface);
            totalHoursText.setText(state.data.getTotalHours());
            totalHoursText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            totalCoursesText = v.findViewById(ViewIds.total_courses_value);
            // Counts are ints, so String.valueOf shows 0 when the key was missing from the JSON.
            totalCoursesText.setText(String.valueOf(state.data.getTotalCourses()));
            totalCoursesText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            totalCoursesLabel = v.findViewById(ViewIds.total_courses_label);
            // Only the hours label comes from the server; the other labels are translated fixed
            // keys.
            totalCoursesLabel.setText(SchooxUtils.translate("Total Courses"));
            totalCoursesLabel.setTypeface(SchooxUtils.typeface);

            completionText = v.findViewById(ViewIds.completion_value);
            completionText.setText(String.valueOf(state.data.getCompletion()));
            completionLabel = v.findViewById(ViewIds.completion_label);
            completionLabel.setText(SchooxUtils.translate("Completion"));
            completionLabel.setTypeface(SchooxUtils.typeface);

            dueCoursesText = v.findViewById(ViewIds.due_courses_value);
            dueCoursesText.setText(String.valueOf(state.data.getDueCourses()));
            dueCoursesLabel = v.findViewById(ViewIds.due_courses_label);
            dueCoursesLabel.setText(SchooxUtils.translate("Due Courses"));
            dueCoursesLabel.setTypeface(SchooxUtils.typeface);

            completionRateText = v.findViewById(ViewIds.completion_rate_value);
            completionRateLabel = v.findViewById(ViewIds.completion_rate_label);
            completionRateLabel.setText(SchooxUtils.translate("Completion Rate"));
            completionRateLabel.setTypeface(SchooxUtils.typeface);
            completionProgress = v.findViewById(ViewIds.completion_rate_progress);
            // Unlike the team card, "-" is not special-cased here. A rate that does not parse, or a
            // null rate (shown as "0%"), leaves the bar at its layout default.
            if (state.data.getCompletionRate() != null) {
                try {
                    // Example: "72.6%" loses the percent sign, parses as 72.6 and rounds to 73,
                    // while the text view still shows "72.6%" as received. Rounding lets decimal
                    // rates set the bar.
                    completionProgress.setProgress(Math.round(Float.parseFloat(state.data.getCompletionRate().replace("%", "").trim())));
                } catch (NumberFormatException e) {
                    SchooxUtils.logError(e);
                }
                completionRateText.setText(state.data.getCompletionRate());
            } else  completionRateText.setText("0%");

            moreText = v.findViewById(ViewIds.show_more_text);
            moreText.setTypeface(SchooxUtils.typeface);
            alertFrame = (FrameLayout) v.findViewById(ViewIds.show_more_frame);
            // The show-more frame and its brand colors are set only when hasMore is true;
            // otherwise the frame is removed from the layout with GONE.
            if (state.data.hasMore()){
                alertFrame.setVisibility(View.VISIBLE);
                moreText.setText(state.data.getShowMoreTitle());

                // A brand index of 6 switches to the alternate text color and background; every
                // other index uses the default pair.
                if(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                    moreText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.show_more_text_alt));
                    alertFrame.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.show_more_background_alt));
                } else {
                    moreText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.show_more_text));
                    alertFrame.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.show_more_background));
                }
            } else{
                alertFrame.setVisibility(View.GONE);
            }

            clickableRow = v.findViewById(ViewIds.stats_row);
            // The whole stats row is the tap target; the tap does not use the show-more URL.
            clickableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a restore the field is null, so the host activity is used.
                    HomeListener target = listener != null ? listener
                            : getActivity() instanceof HomeListener ? (HomeListener) getActivity() : null;
                    // With neither a stored listener nor a host that implements HomeListener, the
                    // tap does nothing.
                    if (target != null)
                        target.onSettingsOpened();
                }
            });
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static class CourseStatsState implements Serializable {
        /**
         * Holds the ids and the parsed data as one Serializable value, so a single bundle entry
         * under "state" restores the whole card.
         */
        final long academyId;
        final long userId;
        final CourseStatsData data;

        public CourseStatsState(long academyId, long userId, CourseStatsData data) {
            this.academyId = academyId;
            this.userId = userId;
            this.data = data;
        }
    }

    /**
     * The listener is held in a field, not in the arguments, because it cannot be serialized.
     * After a restore the row falls back to a host activity that implements HomeListener.
     */
    public static CourseStatsFragment newInstance(HomeListener listener, CourseStatsState state) {
        Bundle args = new Bundle();
        // The "state" key must match the one readState and onSaveInstanceState use.
        args.putSerializable("state", state);
        CourseStatsFragment fragment = new CourseStatsFragment();
        fragment.setArguments(args);
        fragment.listener = listener;

        return fragment;
    }

    //state------------------------------------------------------------------------------------------------------------------------
    private void readState(Bundle b) {
        this.state = (CourseStatsState) b.getSerializable("state");
    }


    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        // A saved bundle takes priority over the arguments. Both hold the state under the same
        // key, so readState works with either.
        if (b == null)
            b = this.getArguments();

        readState(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied until the caller attaches the view.
        View v = inflater.inflate(LayoutIds.course_stats_fragment, null);
        bindViews(v);
        return v;
    }

    /**
     * Saving the state here is what lets onCreate skip the arguments after recreation; without it,
     * a restored fragment would read a null state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //state
        outState.putSerializable("state", state);

        super.onSaveInstanceState(outState);
    }

}
