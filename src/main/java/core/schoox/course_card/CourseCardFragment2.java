/*
 * Shows a course's steps in a reorderable list with two switches, and saves the edited
 * configuration after the user confirms. On creation it asks CourseViewModel to load the course,
 * then reacts to static LiveData on that class: loading state toggles the spinner, the loaded
 * CourseConfigurator becomes cardData and builds the step adapter, and error codes either report a
 * network error or, on a save result of 0, broadcast "update-course" and close the activity. The
 * switches write sequence and scheduler values straight into cardData. The save menu item opens a
 * confirm dialog, and onDialogAction copies the adapter's step order into cardData before saving
 * it.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxUtils;

public class CourseCardFragment2 extends Fragment implements CourseCardAdapter.OnStepsChangedListener, AlertDialogFragment.OnDialogListener  {

    /**
     * Obtained in onCreateView, but the observers below listen to static LiveData fields read
     * through the class, so the events they see are not tied to this particular instance.
     */
    private CourseViewModel viewModel;
    private View rootView;
    private RelativeLayout contentView, schedulerLayout;
    private TextView emptyText, sequenceLabel, schedulerText, schedulerLabel;
    private Switch sequenceSwitch, schedulerSwitch;
    private int courseId;
    /**
     * Null until courseLiveData first delivers a value; the save action checks for this before
     * opening the dialog.
     */
    private CourseConfigurator cardData;
    private CourseCardAdapter stepAdapter;
    private RecyclerView stepsList;
    private RelativeLayout emptyView;
    private ProgressBar loadingBar;
    /**
     * Holds this fragment so the anonymous Observer below can pass it to the adapter as the
     * OnStepsChangedListener, since "this" inside the Observer refers to the Observer itself.
     */
    private CourseCardFragment2 fragment;

    /**
     * Encodes the switch state as 2 when checked and 1 when unchecked; the course observer
     * reverses this by checking the switch only when the sequence equals 2.
     */
    private CompoundButton.OnCheckedChangeListener sequenceListener =  new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b) {
                cardData.setSequence(2);

            } else {
                cardData.setSequence(1);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener schedulerListener =  new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Uses the same 2/1 encoding as the sequence switch.
            if(b) {
                cardData.setScheduler(2);

            } else {
                cardData.setScheduler(1);
            }

            // The adapter exists only after a course with at least one step has loaded, so the
            // mode is forwarded only then and row rendering follows the new scheduler value.
            if(stepAdapter != null) {
                stepAdapter.setMode(cardData.getScheduler());
            }
        }
    };

    public static CourseCardFragment2 newInstance(int id) {
        Bundle args = new Bundle();
        CourseCardFragment2 fragment = new CourseCardFragment2();
        // The id is stored under "courseId" in the arguments Bundle, which onCreateView reads
        // back, so it survives the fragment being recreated.
        args.putInt("courseId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDialogAction(String Tag, boolean action, Serializable s) {
        // Reacts only to the positive button of the dialog that showConfirmDialog opens under this
        // tag. The adapter's current list is written back first, so drag reorders are part of what
        // gets saved. stepAdapter is not null here because the dialog opens only when steps exist.
        if (action && Tag.equals( "SchooxAlertDialogFragment")) {
            cardData.setSteps(stepAdapter.getSteps());
            viewModel.saveCourseInfo(courseId,cardData);
        }
    }

    @Override
    public void onStepsChanged() {
         SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Review errors to submit"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResources.course_card_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {

        rootView = inflater.inflate(LayoutIds.fragment_course_steps, container, false);

        viewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        courseId = getArguments().getInt("courseId");
        loadingBar = (ProgressBar) rootView.findViewById(ViewIds.loading_progress);
        emptyView = (RelativeLayout) rootView.findViewById(ViewIds.empty_layout);
        emptyText = (TextView) rootView.findViewById(ViewIds.empty_text);
        emptyText.setTypeface(SchooxUtils.typeface);
        emptyText.setText(SchooxUtils.translate("No steps to show"));

        contentView = (RelativeLayout) rootView.findViewById(ViewIds.content_layout);
        schedulerLayout = (RelativeLayout) rootView.findViewById(ViewIds.scheduler_layout);
        sequenceSwitch = (Switch) rootView.findViewById(ViewIds.sequence_switch);
        sequenceSwitch.setOnCheckedChangeListener(sequenceListener);
        sequenceLabel = (TextView) rootView.findViewById(ViewIds.sequence_label);
        sequenceLabel.setTypeface(SchooxUtils.typeface);
        sequenceLabel.setText(SchooxUtils.translate("Sequence is mandatory"));

        schedulerLabel = (TextView) rootView.findViewById(ViewIds.scheduler_label);
        schedulerText = (TextView) rootView.findViewById(ViewIds.scheduler_text);
        schedulerSwitch = (Switch) rootView.findViewById(ViewIds.scheduler_switch);
        schedulerSwitch.setOnCheckedChangeListener(schedulerListener);
        schedulerLabel.setTypeface(SchooxUtils.typeface);
        schedulerLabel.setText(SchooxUtils.translate("Scheduler"));
        schedulerText.setTypeface(SchooxUtils.typeface);
        schedulerText.setText(SchooxUtils.translate("Steps will be available after X days"));

        stepsList = (RecyclerView) rootView.findViewById(ViewIds.steps_list);
        stepsList.setLayoutManager(new LinearLayoutManager(getContext()));
        fragment = this;

        viewModel.loadCourse(courseId);
        // Any value emitted on this event is treated as a network failure; the Integer itself is
        // ignored.
        CourseViewModel.completedEvent.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer step) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        CourseViewModel.loadingState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While loading, only the spinner shows; the empty view is always hidden here and
                // the course observer decides afterwards whether it appears.
                loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                contentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });

        CourseViewModel.courseLiveData.observe(getViewLifecycleOwner(), new Observer<CourseConfigurator>() {
            @Override
            public void onChanged(CourseConfigurator course) {
                cardData = course;

                // An empty step list hides both the list and the scheduler row and creates no
                // adapter, which leaves stepAdapter at whatever value it had before.
                if (cardData.getSteps().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    stepsList.setVisibility(View.GONE);
                    schedulerLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    stepsList.setVisibility(View.VISIBLE);
                    schedulerLayout.setVisibility(View.VISIBLE);
                    // A new adapter and touch helper are built on every delivery, so a reload
                    // replaces the previous list and its drag handling.
                    stepAdapter = new CourseCardAdapter(getActivity(), cardData.getSteps(), cardData.getScheduler(), fragment);
                    StepDragCallback callback = new StepDragCallback(stepAdapter);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                    stepAdapter.setItemTouchHelper(touchHelper);

                    stepsList.setAdapter(stepAdapter);
                    touchHelper.attachToRecyclerView(stepsList);
                }

                // setChecked fires the listeners above only when the state actually changes, so in
                // that case cardData is written back with the value it already holds.
                sequenceSwitch.setChecked(cardData.getSequence() == 2);
                schedulerSwitch.setChecked(cardData.getScheduler() == 2 ? true : false);

            }

        });

        CourseViewModel.errorCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                emptyView.setVisibility(View.GONE);
                // -1 means a network error and 0 means the save succeeded; other values, including
                // the reset value below, do nothing except hide the empty view.
                if(code == -1) {
                    SchooxUtils.showNetworkError(getActivity());
                } else if(code == 0) {
                    // Notify that the course was updated
                    Intent i = new Intent("update-course");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    //close activity
                    getActivity().finish();
                    // The static LiveData keeps its last value, so without this reset a later
                    // observer would receive 0 again and immediately broadcast and close its
                    // activity.
                    CourseViewModel.errorCode.setValue(Integer.MAX_VALUE);

                }

            }
        });

        return rootView;
    }
    /**
     * The menu item id is attached as dialog data, but onDialogAction does not read it back.
     */
    private void showConfirmDialog(int itemId) {
        new AlertDialogFragment.Builder()
                .setId("SchooxAlertDialogFragment")
                .setMessage(SchooxUtils.translate("Are you sure?"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(itemId)
                .build()
                .show(getChildFragmentManager(),
                        "SchooxAlertDialogFragment");
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == ViewIds.action_save) {
            // Saving is offered only once a course has loaded with at least one step; otherwise
            // the tap is ignored and falls through to the default handling.
            if(cardData != null && !cardData.getSteps().isEmpty()) {
                showConfirmDialog(item.getItemId());
            }
        } else {
            item.getItemId();
        }

        return super.onOptionsItemSelected(item);

    }
}
