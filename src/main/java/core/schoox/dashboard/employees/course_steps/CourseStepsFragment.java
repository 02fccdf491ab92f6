/*
 * Shows one member's results in a course across six step sections, loaded through
 * CourseStepsViewModel and redrawn whenever the members result arrives. onCreateView reads the
 * arguments, binds the views, adds the observers once and requests the data, and displayData then
 * gives each non-empty section its own adapter. A lecture action goes from the lectures adapter
 * through onItemAction to StepOptionsSheet, then through onOptionSelected to CompletionTimeDialog
 * or a confirmation dialog, and both paths end in viewModel.loadSteps. The steps result updates
 * the lectures adapter and broadcasts the new course progress, and an "update_exam_attempt"
 * broadcast makes the fragment reload its data.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training_new.Activity_JobTrainingTasks;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.List;

public class CourseStepsFragment extends Fragment implements CourseProgressAdapter.ProgressActionListener, StepOptionsSheet.OptionSelectedListener, AlertDialogFragment.OnDialogListener, StepsAdapter.StepClickListener, CompletionTimeDialog.CompletionTimeListener {
    /**
     * This and the next five fields are copied from the arguments in onCreateView; courseId and
     * userId go into every view model request.
     */
    private int courseId;
    private long userId;
    private String userName;
    private String userPhoto;
    private Boolean fromCareer;
    private boolean isMyDashboard;
    /**
     * Obtained from ViewModelProviders in the first onCreateView and kept across later view
     * creations of this fragment.
     */
    private CourseStepsViewModel viewModel;
    private View rootView;
    private TextView noStepsLabel;
    private NestedScrollView scrollView;

    private LinearLayout lecturesContainer;
    private RecyclerView lecturesList;
    private LinearLayout lecturesEmptyContainer;
    private TextView lecturesLabel;

    private LinearLayout examsContainer;
    private RecyclerView examsList;
    private LinearLayout examsEmptyContainer;
    private TextView examsLabel;

    private LinearLayout jobTrainingContainer;
    private RecyclerView jobTrainingList;
    private LinearLayout jobTrainingEmptyContainer;
    private TextView jobTrainingLabel;

    private LinearLayout eventsContainer;
    private RecyclerView eventsList;
    private LinearLayout eventsEmptyContainer;
    private TextView eventsLabel;

    private LinearLayout vignettesContainer;
    private RecyclerView vignettesList;
    private LinearLayout vignettesEmptyContainer;
    private TextView vignettesLabel;

    private LinearLayout pollsContainer;
    private RecyclerView pollsList;
    /**
     * Holds the polls header, shown and hidden together with pollsContainer as the other sections'
     * header views are.
     */
    private LinearLayout polls;
    private TextView pollsLabel;

    private RelativeLayout noStepsContainer;
    private ProgressBar progressBar;

    private Application_Schoox app;
    /**
     * Kept so the stepsResult observer can update lecture progress; it stays null while no lecture
     * list has been built.
     */
    private CourseProgressAdapter lecturesAdapter;
    /**
     * Set to this in onCreateView and passed as the listener to the lectures and job training
     * adapters and to the options sheet.
     */
    private CourseStepsFragment self;
    /**
     * On "update_exam_attempt" it passes an "updateCurriculaProgress" broadcast on and reloads the
     * steps, whose result displayData draws again.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress"));
            viewModel.loadMembers(app.getAcademy().getId(), userId, courseId);
        }
    };

    /**
     * Each setup method gives its list a vertical layout manager and a new adapter; nested
     * scrolling is turned off so the list moves with the outer NestedScrollView.
     */
    private void setupLecturesList(List<Lecture> lectures) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lecturesList.setLayoutManager(layoutManager);
        // self is the ProgressActionListener whose onItemAction opens the options sheet.
        lecturesAdapter = new CourseProgressAdapter(getActivity(), lectures, fromCareer, self, isMyDashboard);
        lecturesList.setAdapter(lecturesAdapter);
        lecturesList.setNestedScrollingEnabled(false);
    }

    private void setupExamsList(List<Exam> attempts) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        examsList.setLayoutManager(layoutManager);
        examsList.setAdapter(new ExamAttemptsAdapter(getActivity(), attempts, userId, isMyDashboard));
        examsList.setNestedScrollingEnabled(false);
    }

    private void setupVignettesList(List<CourseStepResult> results) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        vignettesList.setLayoutManager(layoutManager);
        vignettesList.setAdapter(new StepAttemptAdapter(getActivity(), results));
        vignettesList.setNestedScrollingEnabled(false);
    }

    private void setupPollsList(List<Poll> results) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pollsList.setLayoutManager(layoutManager);
        pollsList.setAdapter(new QuestionsAdapter(getActivity(), results));
        pollsList.setNestedScrollingEnabled(false);
    }

    private void setupJobTrainingList(List<JobTraining> steps) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        jobTrainingList.setLayoutManager(layoutManager);
        // self is passed as the StepClickListener whose onStepClick opens the tasks screen.
        jobTrainingList.setAdapter(new StepsAdapter(getActivity(), steps, self));
        jobTrainingList.setNestedScrollingEnabled(false);
    }

    private void setupEventsList(List<CalendarEvent> events) {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setAdapter(new SessionAttendanceAdapter(getActivity(), events));
    }

    /**
     * Sections with no items are hidden. The "no steps" view is shown only when all six lists are
     * empty, and hidden otherwise.
     */
    private void displayData(final CourseSteps steps) {
        SchooxUtils.logDebug("fillView " + steps.toString());
        // Every call builds new adapters, so a reload replaces lecturesAdapter and each list shows
        // the fresh data.
        if (!steps.getLectures().isEmpty()) {
            setupLecturesList(steps.getLectures());
            lecturesContainer.setVisibility(View.VISIBLE);
            // The header view is shown and hidden together with its section.
            lecturesEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            lecturesContainer.setVisibility(View.GONE);
            lecturesEmptyContainer.setVisibility(View.GONE);
        }
        if (!steps.getExams().isEmpty()) {
            setupExamsList(steps.getExams());
            examsContainer.setVisibility(View.VISIBLE);
            examsEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            examsContainer.setVisibility(View.GONE);
            examsEmptyContainer.setVisibility(View.GONE);
        }
        if (!steps.getJobTrainings().isEmpty()) {
            setupJobTrainingList(steps.getJobTrainings());
            jobTrainingContainer.setVisibility(View.VISIBLE);
            jobTrainingEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            jobTrainingContainer.setVisibility(View.GONE);
            jobTrainingEmptyContainer.setVisibility(View.GONE);
        }
        if (!steps.getEvents().isEmpty()) {
            setupEventsList(steps.getEvents());
            eventsContainer.setVisibility(View.VISIBLE);
            eventsEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            eventsContainer.setVisibility(View.GONE);
            eventsEmptyContainer.setVisibility(View.GONE);
        }
        if (!steps.getPolls().isEmpty()) {
            setupPollsList(steps.getPolls());
            pollsContainer.setVisibility(View.VISIBLE);
            polls.setVisibility(View.VISIBLE);
        } else {
            pollsContainer.setVisibility(View.GONE);
            polls.setVisibility(View.GONE);
        }
        if (!steps.getVignettes().isEmpty()) {
            setupVignettesList(steps.getVignettes());
            vignettesContainer.setVisibility(View.VISIBLE);
            vignettesEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            vignettesContainer.setVisibility(View.GONE);
            vignettesEmptyContainer.setVisibility(View.GONE);
        }
        if (steps.getLectures().isEmpty() &&
                steps.getPolls().isEmpty() &&
                steps.getVignettes().isEmpty() &&
                steps.getJobTrainings().isEmpty() &&
                steps.getExams().isEmpty() &&
                steps.getEvents().isEmpty()) {
            noStepsContainer.setVisibility(View.VISIBLE);
        } else {
            noStepsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Every value goes into the arguments, so a fragment recreated by the system reads them back
     * in onCreateView under the same keys.
     */
    public static CourseStepsFragment newInstance(int courseId, long userId, String userName, String userPhoto, boolean fromCareer, boolean isMyDashboard) {
        CourseStepsFragment fragment = new CourseStepsFragment();

        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putString("userName", userName);
        args.putString("userPhoto", userPhoto);
        args.putLong("userId", userId);
        args.putBoolean("fromCareer", fromCareer);
        args.putBoolean("isMyDashboard", isMyDashboard);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Finds each section's container, list, header and label in rootView and sets the translated
     * titles; it must run after rootView is inflated and before displayData or the observers touch
     * these fields.
     */
    private void bindViews() {
        scrollView = rootView.findViewById(ViewIds.stepsScroll);

        lecturesContainer = rootView.findViewById(ViewIds.lecturesSection);
        lecturesList = rootView.findViewById(ViewIds.lecturesList);
        lecturesEmptyContainer = rootView.findViewById(ViewIds.lecturesHeader);
        lecturesLabel = rootView.findViewById(ViewIds.lecturesLabel);
        lecturesLabel.setTypeface(SchooxUtils.typeface);
        lecturesLabel.setText(SchooxUtils.translate("Lectures"));

        examsContainer = rootView.findViewById(ViewIds.examsSection);
        examsList = rootView.findViewById(ViewIds.examsList);
        examsEmptyContainer = rootView.findViewById(ViewIds.examsHeader);
        examsLabel = rootView.findViewById(ViewIds.examsLabel);
        examsLabel.setTypeface(SchooxUtils.typeface);
        examsLabel.setText(SchooxUtils.translate("Exams"));

        jobTrainingContainer = rootView.findViewById(ViewIds.jobTrainingSection);
        jobTrainingList = rootView.findViewById(ViewIds.jobTrainingList);
        jobTrainingEmptyContainer = rootView.findViewById(ViewIds.jobTrainingHeader);
        jobTrainingLabel = rootView.findViewById(ViewIds.jobTrainingLabel);
        jobTrainingLabel.setTypeface(SchooxUtils.typeface);
        jobTrainingLabel.setText(SchooxUtils.translate("On the Job Training"));

        eventsContainer = rootView.findViewById(ViewIds.eventsSection);
        eventsList = rootView.findViewById(ViewIds.eventsList);
        eventsEmptyContainer = rootView.findViewById(ViewIds.eventsHeader);
        eventsLabel = rootView.findViewById(ViewIds.eventsLabel);
        eventsLabel.setTypeface(SchooxUtils.typeface);
        eventsLabel.setText(SchooxUtils.translate("Events"));

        vignettesContainer = rootView.findViewById(ViewIds.vignettesSection);
        vignettesList = rootView.findViewById(ViewIds.vignettesList);
        vignettesEmptyContainer = rootView.findViewById(ViewIds.vignettesHeader);
        vignettesLabel = rootView.findViewById(ViewIds.vignettesLabel);
        vignettesLabel.setTypeface(SchooxUtils.typeface);
        vignettesLabel.setText(SchooxUtils.translate("Vignettes"));

        pollsContainer = rootView.findViewById(ViewIds.pollsSection);
        pollsList = rootView.findViewById(ViewIds.pollsList);
        polls = rootView.findViewById(ViewIds.pollsHeader);
        pollsLabel = rootView.findViewById(ViewIds.pollsLabel);
        pollsLabel.setTypeface(SchooxUtils.typeface);
        pollsLabel.setText(SchooxUtils.translate("Polls"));

        progressBar = rootView.findViewById(ViewIds.progressBar);

        noStepsContainer = rootView.findViewById(ViewIds.noStepsContainer);
        noStepsLabel = rootView.findViewById(ViewIds.noStepsLabel);
        noStepsLabel.setTypeface(SchooxUtils.typeface);
        noStepsLabel.setText(SchooxUtils.translate("No steps to show"));
    }

    /**
     * The option id serves as both the dialog id and its fragment tag, and the lecture travels as
     * data so onDialogAction gets it back.
     */
    private void showConfirmDialog(String id, Lecture lecture) {
        new AlertDialogFragment.Builder()
                .setId(id)
                .setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(lecture)
                .build()
                .show(getChildFragmentManager(), id);
    }

    @Override
    public void onDialogAction(String id, boolean confirmed, Serializable data) {
        // A cancelled dialog does nothing. For "markAll" the cast expects the lecture passed in
        // showConfirmDialog, and its own time, converted by SchooxUtils.parseDuration, is sent
        // with the position and progress count that onItemAction stored on it.
        if (confirmed) {
            Lecture lecture = (Lecture) data;
            switch (id) {
                case "markAll":
                    viewModel.loadSteps(
                            app.getAcademy().getId(),
                            lecture.getPosition(),
                            courseId,
                            lecture.getId(),
                            SchooxUtils.parseDuration(lecture.getTime()),
                            userId,
                            lecture.getProgressCount());
                    break;
            }
        }
    }

    @Override
    public void onStepClick(JobTraining jobTraining, int position) {
        // Extras for the tasks screen: traineeRole is always true, and canSeeEvaluation is true
        // only when the evaluation value is exactly 1.
        Bundle args = new Bundle();
        args.putBoolean("traineeRole", true);
        args.putInt("jtId", jobTraining.getId());
        args.putString("jtTitle", jobTraining.getName());
        // The title is the translated label, a space and the list position; for example, position
        // 3 gives "On the Job Training 3" when the label is untranslated.
        args.putString("actionBarTitle", SchooxUtils.translate("On the Job Training") + " " + position);
        args.putBoolean("canSeeEvaluation", jobTraining.getEvaluation() == 1);
        args.putLong("memberId", userId);
        args.putString("memberName", userName);
        // A member without a photo passes "", which the tasks screen reads as no photo.
        args.putString("memberPhoto", userPhoto == null ? "" : userPhoto);
        Intent intent = new Intent(getActivity(), Activity_JobTrainingTasks.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onItemAction(Lecture lecture, int position, int popupStatus) {
        // The position is stored on the lecture as its progress count so the later request can
        // send it.
        lecture.setProgressCount(position);
        // popupStatus is kept as the lecture's position and later becomes the second argument of
        // loadSteps.
        lecture.setPosition(popupStatus);
        // The sheet gets "S_StepLecture" as its courseId and false for isMyDashboard, so its
        // mark-required row stays hidden; the tag is how onOptionSelected finds the sheet again.
        StepOptionsSheet.newInstance(self, "S_StepLecture", false, lecture).show(getChildFragmentManager(), "DialogStepLectureOption");
    }

    /**
     * The sheet is found by the tag used in onItemAction and closed first; the cast expects the
     * sheet to still be in the child fragment manager.
     */
    @Override
    public void onOptionSelected(String option, String id, Lecture lecture) {
        ((BottomSheetDialogFragment) getChildFragmentManager().findFragmentByTag("DialogStepLectureOption")).dismiss();
        if (option.equalsIgnoreCase("completionTime")) {
            CompletionTimeDialog popup = CompletionTimeDialog.newInstance(lecture, this);
            // The dialog cannot be cancelled by back or an outside tap; the host activity must be
            // a SchooxActivity, which shows the dialog, and the result comes back through
            // onCompletionTimeSaved.
            popup.setCancelable(false);
            ((SchooxActivity) getActivity()).showDialogFragment(popup);
        } else {
            // Any other option, such as "markAll", asks for confirmation first, with the option as
            // the dialog id.
            showConfirmDialog(option, lecture);
        }
    }

    @Override
    public void onCompletionTimeSaved(Lecture lecture) {
        // Same request as a confirmed "markAll", but the time sent is the one just saved in the
        // dialog; for example, an empty input arrives here as "0:00:00".
        viewModel.loadSteps(
                app.getAcademy().getId(),
                lecture.getPosition(),
                courseId,
                lecture.getId(),
                SchooxUtils.parseDuration(lecture.getTime()),
                userId,
                lecture.getProgressCount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach, so the fragment hears exam attempt updates
        // for as long as it is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, new IntentFilter("update_exam_attempt"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        self = this;
        // The arguments are read on every view creation, so the fields hold newInstance's values
        // again after recreation.
        courseId = getArguments().getInt("courseId");
        userId = getArguments().getLong("userId");
        userName = getArguments().getString("userName");
        userPhoto = getArguments().getString("userPhoto");
        fromCareer = getArguments().getBoolean("fromCareer");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        rootView = inflater.inflate(LayoutIds.fragmentCourseSteps, container, false);
        app = (Application_Schoox) getActivity().getApplication();
        bindViews();

        // Observers are bound to the fragment's lifecycle, not the view's, so they are added only
        // once per fragment.
        if (viewModel == null) {
        viewModel = ViewModelProviders.of(this).get(CourseStepsViewModel.class);
        // Each emission of updateCount shows the network error message; the integer itself is not
        // read.
        viewModel.updateCount.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });
        // While loading, the progress bar replaces the scroll view. The observers read the view
        // fields when called, so after a later onCreateView rebinds those fields they act on the
        // new views.
        viewModel.isLoading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
                scrollView.setVisibility(value ? View.GONE : View.VISIBLE);
            }
        });
        // A null result is skipped, leaving the sections as they were.
        viewModel.membersResult.observe(this, new Observer<CourseSteps>() {
            @Override
            public void onChanged(CourseSteps value) {
                if (value != null) {
                    displayData(value);
                }
            }
        });
        // Ignored unless a lectures adapter exists, so with no lecture section the progress is
        // neither shown nor broadcast.
        viewModel.stepsResult.observe(this, new Observer<LectureCompleteResult>() {
            @Override
            public void onChanged(LectureCompleteResult value) {
                if (value != null && lecturesAdapter != null) {
                    lecturesAdapter.updateProgress(value);
                    // Tells listeners the course's new progress for this member, then sets the
                    // activity result to 200 and asks curricula to refresh.
                    Intent updateProgressIntent = new Intent("UpdateCourseProgress");
                    updateProgressIntent.putExtra("progress", value.getProgressCourse());
                    updateProgressIntent.putExtra("courseId", courseId);
                    updateProgressIntent.putExtra("memberId", userId);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateProgressIntent);

                    if (getActivity() != null) {
                        getActivity().setResult(200);
                    }

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress"));
                }
            }
        });
        }

        // Requested on every view creation, so returning to this view fetches the steps again.
        viewModel.loadMembers(app.getAcademy().getId(), userId, courseId);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // LocalBroadcastManager is one process-wide instance, so unregistering through the
        // application reaches the manager the receiver was added to in onCreate.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
    }
}
