/*
 * Shows a poll's results for one unit and lets the user switch units and delete individual
 * answers. PollState is restored from arguments or saved state and holds the academy, the poll and
 * the current unit. onCreateView asks PollViewModel for dropdowns and stats together, then
 * observes loading, stats-only and combined results. Picking a unit reloads the stats for that
 * unit. A delete runs from the confirm dialog in deleteListener through deleteAnswer and
 * DeleteAnswerTask to deleteCallback, which passes the ids to the current results adapter.
 */
package core.schoox.polls;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.compliance.ComplianceUnit;
import core.schoox.dashboard.compliance.UnitAdapter;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class PollStatsFragment extends Fragment {

    private PollDetailFragment.PollFragmentListener listener;
    private Application_Schoox application;
    private PollState state;
    private PollViewModel viewModel;
    private PollResultsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout resultsLayout;
    private UnitAdapter unitAdapter;
    private TextView hintText;
    private TextView unitNameText;
    private TextView totalParticipantsText;
    private ImageView expandIcon;
    private View headerView;
    private RecyclerView unitList;
    private LinearLayout unitContainer;
    private FrameLayout expandContainer;
    private FrameLayout unitPanel;


    /**
     * Invoked from the results list; the answer is deleted only after the user confirms with OK,
     * while Cancel just closes the dialog.
     */
    AnswerListAdapter.OnAnswerRemoveListener deleteListener = new AnswerListAdapter.OnAnswerRemoveListener() {
        @Override
        public void onAnswerRemove(final int questionId, final int answerId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(SchooxUtils.translate("This will delete the user’s answer. Continue?"));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteAnswer(questionId, answerId);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };


    /**
     * Callback for DeleteAnswerTask. Every outcome restores the results view; an error also shows
     * a network error.
     */
    PollDataLoader.TaskCallback deleteCallback = new PollDataLoader.TaskCallback() {

        @Override
        public void onCancelled(AsyncTask task) {
            progressBar.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data, int questionId, int answerId) {
            progressBar.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);
            // adapter is the one built by the latest showStats, so if a reload happens between
            // request and reply, the ids go to the new list.
            adapter.moveAnswer(questionId, answerId);
        }

        @Override
        public void onError(AsyncTask task, Object error) {
            progressBar.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);
            SchooxUtils.showNetworkError(getActivity());
        }
    };

    /**
     * Hides the results while the request runs; deleteCallback shows them again when it ends.
     */
    private void deleteAnswer(int questionId, int answerId) {
        resultsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The action name and the ids from state identify the answer in the request; the task
        // echoes questionId and answerId back to deleteCallback.
        new PollDataLoader.DeleteAnswerTask(deleteCallback, state.acadId, "deleteAnswer", state.pollId, questionId, answerId).execute();
    }

    /**
     * Expects a PollState under "state". onCreateView reads its fields, so a bundle without one
     * makes the fragment fail there.
     */
    private void restoreState(Bundle bundle) {
        state = (PollState) bundle.getSerializable("state");
    }

    /**
     * Records the unit in state so it is saved on recreation, and shows its name; the hint text is
     * set but kept hidden.
     */
    private void showUnit(ComplianceUnit unit) {
        state.unit = unit;
        unitNameText.setText(unit.getName());
        hintText.setText(SchooxUtils.translate("Select to view unit's compliance rate"));
        hintText.setVisibility(View.GONE);
    }

    private void showUnits(PollDropdowns pollDropdowns) {
        if (pollDropdowns.isVisible()) {
            unitAdapter.setUnits(pollDropdowns.getUnits());

            // With more than one unit, the first is shown and the expand arrow appears. With
            // exactly one, the arrow is INVISIBLE, so its space is kept, and state.unit stays as
            // it was.
            if (pollDropdowns.getUnits().size() > 1) {
                showUnit(pollDropdowns.getUnits().get(0));

                expandIcon.setVisibility(View.VISIBLE);
            } else {
                expandIcon.setVisibility(View.INVISIBLE);
            }

            // get adapter pixel height
            double height;
            // The list is sized for at most five and a half rows of 60 dp: 8 units give 330 dp, 3
            // units give 180 dp and no units give 0.
            if (pollDropdowns.getUnits().size() > 5) {
                height = 5.5;
            } else {
                height = pollDropdowns.getUnits().size();
            }

            int pixels = SchooxUtils.dpToPxForContext(getContext(), (int) (height * 60));

            ViewGroup.LayoutParams params = unitList.getLayoutParams();
            params.height = pixels;

            unitList.setLayoutParams(params);

            unitContainer.setVisibility(View.VISIBLE);
        } else {
            // A hidden dropdowns response removes the whole unit selector.
            unitContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new results adapter on every call and replaces the previous one, so deleteCallback
     * acts on the list currently shown.
     */
    private void showStats(Poll poll) {
        resultsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        totalParticipantsText.setText(SchooxUtils.translate("Total Participants:") + " " + poll.getTotalParticipants());
        totalParticipantsText.setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Whether answers can be deleted comes from poll.isCanDeleteAnswers, and delete requests
        // go to deleteListener.
        adapter = new PollResultsAdapter(poll.getQuestions(), poll.isCanDeleteAnswers(), getActivity(), deleteListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Unlike PollDetailFragment, only the host Activity is accepted as listener.
        if (activity instanceof PollDetailFragment.PollFragmentListener) {
            listener = (PollDetailFragment.PollFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentPollListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments, so a unit picked before recreation is kept;
        // onSaveInstanceState stores the current state.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(LayoutIds.fragment_poll_stats, null);
        viewModel = ViewModelProviders.of(this).get(PollViewModel.class);
        application = (Application_Schoox) getActivity().getApplication();

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.stats_list);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        totalParticipantsText = (TextView) rootView.findViewById(ViewIds.total_participants);
        totalParticipantsText.setTypeface(SchooxUtils.typeface);
        headerView = rootView.findViewById(ViewIds.stats_header);
        unitNameText = (TextView) rootView.findViewById(ViewIds.unit_name);
        hintText = (TextView) rootView.findViewById(ViewIds.unit_hint);
        expandIcon = (ImageView) rootView.findViewById(ViewIds.expand_icon);

        expandContainer = (FrameLayout) rootView.findViewById(ViewIds.unit_selector);
        unitList = (RecyclerView) rootView.findViewById(ViewIds.unit_list);
        unitPanel = (FrameLayout) rootView.findViewById(ViewIds.unit_list_panel);

        unitAdapter = new UnitAdapter();
        unitList.setAdapter(unitAdapter);

        resultsLayout = (RelativeLayout) rootView.findViewById(ViewIds.stats_content);
        unitContainer = (LinearLayout) rootView.findViewById(ViewIds.unit_container);

        // Results stay hidden until the loading or result observers show them.
        resultsLayout.setVisibility(View.GONE);

        // Loads dropdowns and stats for the current unit in one call. The unit id is a string
        // parsed here, so an id that is not numeric throws NumberFormatException.
        viewModel.loadData(state.acadId, 3, "polls", 0, 0, Integer.parseInt(state.unit.getId()), 0, true, state.pollId, true);

        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // A null value carries no loading state and is skipped.
                if(isLoading == null) return;

                if (!isLoading) {
                    // Animates the switch from progress bar to results only when loading ends.
                    TransitionManager.beginDelayedTransition(resultsLayout);
                }
                resultsLayout.setVisibility((!isLoading)?View.VISIBLE:View.GONE);
                progressBar.setVisibility((!isLoading)?View.GONE:View.VISIBLE);
            }
        });

        viewModel.getPolls().observe(getViewLifecycleOwner(), new Observer<Poll>() {
            @Override
            public void onChanged(Poll poll) {
                // A null Poll is shown as a network error.
                if (poll != null) {
                    showStats(poll);
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        viewModel.getCombined().observe(getViewLifecycleOwner(), new Observer<PollPair>() {
            @Override
            public void onChanged(PollPair pollPair) {
                // A null pair is ignored; otherwise one result fills both the stats and the unit
                // picker.
                if(pollPair == null) return;

                showStats(pollPair.getPoll());
                showUnits(pollPair.getStats());
            }
        });

        unitList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        unitAdapter.setOnUnitClickListener(new UnitAdapter.OnUnitClickListener() {
            @Override
            public void onUnitClick(ComplianceUnit unit) {
                // The unit is stored before loadPolls so its id goes into the request and is kept
                // across recreation.
                state.unit = unit;

                viewModel.loadPolls(state.acadId, Integer.parseInt(state.unit.getId()), state.pollId);

                // Picking a unit also collapses the panel and resets the arrow.
                TransitionManager.beginDelayedTransition(expandContainer);
                unitPanel.setVisibility(View.GONE);
                expandIcon.setBackgroundResource(DrawableIds.expand_arrow);

                showUnit(unit);
            }
        });

        // Tapping the panel itself closes it with GONE, while a tap on the selector toggles it
        // between VISIBLE and INVISIBLE.
        unitPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(expandContainer);
                unitPanel.setVisibility(View.GONE);
                expandIcon.setBackgroundResource(DrawableIds.expand_arrow);
            }
        });

        expandContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(expandContainer);
                unitPanel.setVisibility(unitPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                // The arrow is chosen after the toggle, so it matches the panel's new visibility.
                expandIcon.setBackgroundResource(unitPanel.getVisibility() == View.VISIBLE ? DrawableIds.collapse_arrow : DrawableIds.expand_arrow);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the state with the current unit so onCreate can restore it.
        outState.putSerializable("state", state);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Serializable so it can travel in arguments and saved state. The ids stay fixed for the
     * fragment's life, while unit changes with the picker.
     */
    public static class PollState implements Serializable {
        final long acadId;
        final int pollId;
        final int membersType;
        ComplianceUnit unit;

        public PollState(long acadId, int membersType, ComplianceUnit unit, int pollId) {
            this.acadId = acadId;
            this.membersType = membersType;
            this.unit = unit;
            this.pollId = pollId;
        }
    }
}
