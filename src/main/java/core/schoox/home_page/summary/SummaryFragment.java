/*
 * Shows the home-page summary card: training and assessment percentages, onboarding counts and an
 * optional show-more button. The state arrives as a serializable SavedState in the arguments, is
 * read back from the saved bundle after recreation, and is saved again in onSaveInstanceState.
 * bindViews fills every label and value in one pass, translating the fixed labels through
 * SchooxUtils.translate. The button calls a HomeListener that newInstance sets or onCreate takes
 * from the activity.
 */
package core.schoox.home_page.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.Locale;

public class SummaryFragment extends Fragment {
    /**
     * Set by newInstance; after the system recreates the fragment, onCreate takes the activity.
     */
    private HomePageFragment.HomeListener listener;
    private SavedState state;

    /**
     * Needs state and its stats. A null stats from a failed parse throws at the first getter; the
     * catch logs it, and the values stay unset while the view is still returned.
     */
    private void bindViews(View view) {
        // The application's locale drives the number formatting below, so the decimal separator
        // follows it: 62.5 prints as "62,50" in a locale that uses a comma.
        Locale locale = Application_Schoox.getInstance().getResources().getConfiguration().locale;
        try {
            // Each percentage prints with no decimals when whole and two otherwise. 80.0 % 1 is 0,
            // so "%.0f" gives "80%", while 62.5 gives "62.50%". A NaN value fails the test and
            // prints through "%.2f".
            TotalStats stats = state.summary.getStats();

            // headers
            ((TextView) view.findViewById(ViewIds.onboardingTitle)).setText(
                    SchooxUtils.translate("Onboarding")
            );
            ((TextView) view.findViewById(ViewIds.trainingCompletionLabel)).setText(
                    SchooxUtils.translate("Avg. Training Completion")
            );
            ((TextView) view.findViewById(ViewIds.trainingOnTimeLabel)).setText(
                    SchooxUtils.translate("On time")
            );

            ((TextView) view.findViewById(ViewIds.trainingCompletionValue)).setText(
                    String.format(locale, stats.getTrainingCompletion() % 1 == 0f ? "%.0f" : "%.2f", stats.getTrainingCompletion()) + "%"
            );
            ((TextView) view.findViewById(ViewIds.trainingOnTimeValue)).setText(
                    String.format(locale, stats.getTrainingOnTime() % 1 == 0f ? "%.0f" : "%.2f", stats.getTrainingOnTime()) + "%"
            );

            RelativeLayout assessmentsLayout = view.findViewById(ViewIds.assessmentsLayout);
            // The assessment rows show only when the response flag is true. Otherwise the whole
            // layout is GONE and its labels are left unset.
            if (stats.isShowAssessments()) {
                assessmentsLayout.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.assessmentCompletionLabel)).setText(SchooxUtils.translate("Avg. Metric Assessment"));
                ((TextView) view.findViewById(ViewIds.assessmentOnTimeLabel)).setText(SchooxUtils.translate("On time"));
                ((TextView) view.findViewById(ViewIds.assessmentCompletionValue)).setText(String.format(locale, stats.getAssessmentCompletion() % 1 == 0f ? "%.0f" : "%.2f", stats.getAssessmentCompletion()) + "%");
                ((TextView) view.findViewById(ViewIds.assessmentOnTimeValue)).setText(String.format(locale, stats.getAssessmentOnTime() % 1 == 0f ? "%.0f" : "%.2f", stats.getAssessmentOnTime()) + "%");
            } else {
                assessmentsLayout.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(ViewIds.onboardingProfilesLabel)).setText(
                    SchooxUtils.translate("Onboarding Profiles")
            );
            ((TextView) view.findViewById(ViewIds.onboardingProfilesValue)).setText(String.valueOf(stats.getOnboardingCount()));
            ((TextView) view.findViewById(ViewIds.averageOnboardingTimeLabel)).setText(SchooxUtils.translate("Average Onboarding Time"));
            ((TextView) view.findViewById(ViewIds.averageOnboardingTimeValue)).setText(
                    SchooxUtils.translate("Days") + ": " + stats.getAverageDays()
            );

            //show more
            FrameLayout showMoreLayout = view.findViewById(ViewIds.summaryShowMoreLayout);
            // Only the container's visibility follows hasShowMore; the button listener below is
            // attached in either case.
            if (state.summary.isHasShowMore()) {
                showMoreLayout.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.showMoreTitle)).setText(state.summary.getShowMoreTitle());
            } else {
                showMoreLayout.setVisibility(View.GONE);
            }

            ((LinearLayout) view.findViewById(ViewIds.showMoreButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The show more button dismisses the promo rather than opening more content,
                    // and does nothing when no listener could be found after recreation.
                    if (listener != null) {
                        listener.onPromoDismissed();
                    }
                }
            });
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

    }

    /**
     * The listener can't go in the Bundle, so it is kept only on this instance; a recreated
     * fragment takes the activity in onCreate instead.
     */
    public static SummaryFragment newInstance(HomePageFragment.HomeListener listener, SummaryFragment.SavedState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        SummaryFragment fragment = new SummaryFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private void restoreState(Bundle bundle) {
        // The bundle must carry a SavedState under "state", as both newInstance and
        // onSaveInstanceState provide.
        state = (SummaryFragment.SavedState) bundle.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the arguments, so a recreated fragment shows the last
        // saved state.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Only when newInstance gave no listener does an activity that implements HomeListener
        // fill in.
        if (listener == null && getActivity() instanceof HomePageFragment.HomeListener) listener = (HomePageFragment.HomeListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.homeSummaryFragment, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key onCreate reads back.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    public static class SavedState implements Serializable {
        /**
         * Holds the whole SummaryResponse, so its TotalStats is serialized with it.
         */
        final SummaryResponse summary;

        public SavedState(SummaryResponse summary) {
            this.summary = summary;
        }
    }
}
