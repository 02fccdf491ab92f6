/*
 * Poll intro screen that reads title, description and showStats from its arguments and forwards
 * Start and View Results clicks to a PollFragmentListener. Both controls start disabled in
 * onCreateView and stay disabled until the owner calls enableStart, which therefore has to come
 * after the view exists. onAttach takes the listener from the host Activity, or else from the
 * parent Fragment, and onDetach clears it.
 */
package core.schoox.polls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

/**
 * Shows the intro-screen of a poll:
 * the poll title, the description, the results-button and the start-button.
 * <p>
 * The host Activity or the parent Fragment must implement PollFragmentListener.
 */
public class PollDetailFragment extends Fragment {

    private PollFragmentListener listener;
    private String title;
    private String description;
    private boolean showStats;
    private Button startButton;
    private FrameLayout resultsLayout;
    private TextView resultsText;

    /**
     * Uses views assigned in onCreateView, so calling it before that throws a
     * NullPointerException. It also sets the start button's background drawable.
     */
    public void enableStart() {
        startButton.setEnabled(true);
        resultsLayout.setEnabled(true);
        startButton.setBackgroundResource(DrawableIds.start_button_background);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The Activity is preferred. The parent Fragment is used only when the Activity does not
        // implement the interface, and if neither does, attaching fails with a RuntimeException.
        if (activity instanceof PollFragmentListener) {
            listener = (PollFragmentListener) activity;
        } else {
            if (getParentFragment() instanceof PollFragmentListener) {
                listener = (PollFragmentListener) getParentFragment();
            } else {
                // Either an Activity must implement, or the parent Fragment must
                throw new RuntimeException(activity.toString() + " must implement FragmentPollListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, title and description stay null and showStats stays false, which
        // hides the results control.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            showStats = getArguments().getBoolean("showStats");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(LayoutIds.fragment_poll_detail, null);

        TextView pollName = (TextView) rootView.findViewById(ViewIds.poll_name);
        pollName.setTypeface(SchooxUtils.typeface);

        TextView descHeader = (TextView) rootView.findViewById(ViewIds.description_header);
        descHeader.setTypeface(SchooxUtils.typeface);
        descHeader.setText(SchooxUtils.translate("Description"));

        TextView pollDescription = (TextView) rootView.findViewById(ViewIds.poll_description);

        startButton = (Button) rootView.findViewById(ViewIds.start_button);
        // Start stays disabled until enableStart is called.
        startButton.setEnabled(false);
        startButton.setTypeface(SchooxUtils.typeface);
        startButton.setText(SchooxUtils.translate("Start"));

        resultsText = (TextView) rootView.findViewById(ViewIds.view_results_text);
        resultsText.setTypeface(SchooxUtils.typeface);
        resultsText.setText(SchooxUtils.translate("View Results"));

        resultsLayout = (FrameLayout) rootView.findViewById(ViewIds.view_results_layout);
        // GONE removes the results control from the layout when stats are not shown; it is also
        // disabled until enableStart.
        resultsLayout.setVisibility(showStats ? View.VISIBLE : View.GONE);
        resultsLayout.setEnabled(false);

        pollName.setText(title);

        SchooxUtils.setHtmlTextOptional(pollDescription, description, true);

        this.resultsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewResultsClicked();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment so the owner knows which intro screen was started.
                listener.onStartClicked(PollDetailFragment.this);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the detached fragment from holding on to its former host.
        listener = null;
    }

    /**
     * Listener for the host activity or the parent fragment.
     */
    interface PollFragmentListener {

        /**
         * Called when the user clicks on the "View Results" button
         */
        void onViewResultsClicked();

        /**
         * Called when the user clicks on the "Start" button
         */
        void onStartClicked(PollDetailFragment fragment);

        void onPollClosed();

        void onPollReset();

        void onSectionSelected(int position);

        void onResultsRefresh();

        void onStatsRequested(int acadId, int surveyId, int unitId, boolean includeGroups, String loadingTitle);
    }

}
