/*
 * Shows the job-training task list for one member and acts on it, either as the trainer or preview
 * view (TaskAdapter) or as the trainee view (TaskListAdapter). onCreateView reads the arguments
 * written by newInstance, asks JobTrainingViewModel for a summary, and attaches LiveData
 * observers. Each details value is copied into fields, turned into an adapter, and then rendered
 * into the header, in that order. Adapter callbacks come back through the listener methods, which
 * hand the work to the view model. Its update LiveData is applied to whichever adapter exists, and
 * the result is announced with a local "update-ojt" broadcast that this fragment's own receiver
 * also hears.
 */
package core.schoox.job_training_new;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.List;

/**
 * The same instance serves as the listener for both adapter kinds and for IntroVideoDialog; it is
 * passed to them as fragmentInstance.
 */
public class JobTrainingTasksFragment extends CategoryFragment implements TaskAdapter.TaskActionListener, TaskListAdapter.TaskActionListener, IntroVideoDialog.CloseListener {
    /**
     * The URL and file name are written in onSaveInstanceState and read back in onCreateView, so
     * they survive recreation.
     */
    String downloadUrl, downloadFileName, downloadExtra;
    /**
     * These three values only round-trip through the saved-state bundle under the keys "taskId",
     * "action" and "position".
     */
    int taskId;
    String action;
    int position;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private JobTrainingViewModel viewModel;
    /**
     * Set to this in onCreateView, so it is null before the first view is created; adapters and
     * dialogs receive it as their callback target.
     */
    private JobTrainingTasksFragment fragmentInstance;
    /**
     * Whether trainerAdapter is non-null decides the header title and which update observer does
     * any work.
     */
    private TaskAdapter trainerAdapter;
    private TaskListAdapter traineeAdapter;
    private long acadId;
    private long memberId;
    private int jtId;
    private int jtType;
    private String memberName, memberPhoto;
    private int pastCompletions;
    private boolean tabletMode;
    private String actionBarTitle;
    private TextView titleText;
    private ImageView statusIcon;
    private TextView taskListTitle;
    private AppCompatTextView pastCompletionsButton;
    private ProgressBar loadingProgress;
    private LinearLayout emptyLayout;
    private TextView noTasksText;
    private RoundedImageView memberPhotoView;
    private RelativeLayout contentLayout;
    private TextView trainerStatusText;
    private TextView traineeStatusText;
    /**
     * Copied from the latest details by storeTaskState; traineeMode holds isTrainerSignRequired
     * and taskSignedOff holds isTrainerOnlySignRequired.
     */
    private List<TrainingTask> tasks;
    private boolean previewMode;
    private boolean traineeMode;
    private boolean taskSignedOff;
    private boolean trainerMode;
    /**
     * Registered for "update-ojt" in onCreate and unregistered in onDestroy; every such broadcast
     * reloads the summary with false as the fourth argument, where the initial load and
     * onWindowClosed pass true.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.refreshSummary(acadId, memberId, jtId, false, jtType);
        }
    };
    private View rootView;

    /**
     * Preview mode and trainer mode build the same TaskAdapter; any other case gets a
     * TaskListAdapter. For an empty task list no adapter is built and the recycler is hidden
     * behind emptyLayout, leaving any earlier adapter attached.
     */
    private void updateTaskList(TrainingDetails details) {
        RecyclerView.Adapter adapter;
        if (!details.getTasks().isEmpty()) {
            if (details.isPreviewMode()) {
                // TaskAdapter receives the negation of isTrainerOnlySignRequired, while
                // TaskListAdapter receives both sign flags as they are.
                trainerAdapter = new TaskAdapter(getActivity(), details.getTasks(), details.getPerformances(), details.isPreviewMode(), jtId, memberId, actionBarTitle, details.hasReportingPermissions(), !details.isTrainerOnlySignRequired(), jtType,
                        fragmentInstance);
                adapter = trainerAdapter;
            } else if (details.isTrainer()) {
                trainerAdapter = new TaskAdapter(getActivity(), details.getTasks(), details.getPerformances(), details.isPreviewMode(), jtId, memberId, actionBarTitle, details.hasReportingPermissions(), !details.isTrainerOnlySignRequired(), jtType,
                        fragmentInstance);
                adapter = trainerAdapter;
            } else {
                traineeAdapter = new TaskListAdapter(getActivity(), details.getTasks(), details.isTrainerSignRequired(), details.isTrainerOnlySignRequired(), jtId, memberId, actionBarTitle,
                        details.hasReportingPermissions(), jtType, fragmentInstance);
                adapter = traineeAdapter;
            }
            recyclerView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // In tablet mode the recycler margins are zeroed even when the list is empty; the cast
        // requires the recycler's layout params to be MarginLayoutParams.
        if (tabletMode) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(lp);
        }
    }

    /**
     * Must run before updateHeader, because the header and hasUnsignedTasks read tasks and these
     * mode flags instead of taking them as arguments.
     */
    private void storeTaskState(TrainingDetails details) {
        tasks = details.getTasks();
        previewMode = details.isPreviewMode();
        traineeMode = details.isTrainerSignRequired();
        taskSignedOff = details.isTrainerOnlySignRequired();
        trainerMode = details.isTrainer();
    }

    /**
     * The bundle keys here must match the ones onCreateView reads; a mismatched key would give 0,
     * false or null there.
     */
    public static JobTrainingTasksFragment newInstance(long acadId, long memberId, int jtId, String memberName, String memberPhoto, int pastCompletions, String actionBarTitle, boolean tabletMode, int jtType) {
        JobTrainingTasksFragment f = new JobTrainingTasksFragment();
        Bundle b = new Bundle();
        b.putLong("acadId", acadId);
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberPhoto", memberPhoto);
        b.putInt("pastCompletions", pastCompletions);
        b.putBoolean("tabletMode", tabletMode);
        b.putInt("jtId", jtId);
        b.putString("actionBarTitle", actionBarTitle);
        b.putInt("jtType", jtType);
        f.setArguments(b);
        return f;
    }

    /**
     * The action string equals the one updateReceiver listens for, so sending it also makes this
     * fragment reload its summary.
     */
    private void broadcastOjtUpdate() {
        Intent intent = new Intent("update-ojt");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void broadcastCourseStatusUpdate() {
        Intent intent = new Intent("update-ojt-course-status");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Both timestamps use 0 to mean "not completed" and are divided by 1000 before formatting,
     * e.g. 1700000000500 becomes 1700000000 because integer division drops the remainder.
     * memberPhoto must not be null, since equals is called on it.
     */
    private void updateHeader(long trainerTimestamp, long studentTimestamp) {
        if (trainerAdapter != null) {
            titleText.setText(memberName);
        } else {
            titleText.setText(SchooxUtils.translate("My Tasks"));
        }

        if (!memberPhoto.equals(""))
            Picasso.get().load(memberPhoto).error(DrawableIds.defaultAvatar).into(memberPhotoView);

        if (pastCompletions > 0) {
            pastCompletionsButton.setVisibility(View.VISIBLE);
            pastCompletionsButton.setText(SchooxUtils.translate("View past completions"));
            pastCompletionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_JobTrainingPastCompletions.class);
                    intent.putExtra("jtId", jtId);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("jtType", jtType);
                    startActivity(intent);
                }
            });
        } else {
            pastCompletionsButton.setVisibility(View.GONE);
        }

        // With no trainer completion, the trainer line is hidden in preview, when trainer sign-off
        // is not required, or for a trainer whose tasks are all signed. For example, a trainer
        // with three tasks all marked isByTrainerByOther sees no line.
        if (trainerTimestamp == 0) {
            trainerStatusText.setTextColor(getResources().getColor(ColorIds.pendingStatus));

            if (previewMode || !traineeMode || (trainerMode && !hasUnsignedTasks())) {
                trainerStatusText.setVisibility(View.GONE);
            } else {
                // For a trainer an empty list is already hidden by the check above, because
                // hasUnsignedTasks returns false on it; this check covers the trainee.
                if (tasks.isEmpty()) {
                    trainerStatusText.setVisibility(View.GONE);
                } else {
                    trainerStatusText.setVisibility(View.VISIBLE);
                    if (trainerMode) {
                        trainerStatusText.setText(SchooxUtils.translate("Sign off trainee’s tasks to complete them."));
                    } else {
                        trainerStatusText.setText(SchooxUtils.translate("Tasks will be completed once your trainer has signed them off."));
                    }
                }
            }
        } else {
            trainerStatusText.setTextColor(getResources().getColor(ColorIds.completedStatus));

            // Once the trainer has completed, the line appears for a trainer, in preview, or when
            // trainer sign-off is required; a trainee sees the "Completed by Trainer" wording.
            if (trainerMode || previewMode || traineeMode) {
                trainerStatusText.setVisibility(View.VISIBLE);
                String text;
                if (trainerMode) {
                    text = SchooxUtils.translate("Completed") + " " + SchooxUtils.formatLogDate(trainerTimestamp / 1000);
                } else {
                    text = SchooxUtils.translate("Completed by Trainer") + " " + SchooxUtils.formatLogDate(trainerTimestamp / 1000);
                }
                trainerStatusText.setText(text);
            } else
                trainerStatusText.setVisibility(View.GONE);
        }

        // The trainee's own status line appears only outside trainer and preview modes, and only
        // when sign-off is not trainer-only.
        if (!trainerMode && !previewMode && !taskSignedOff) {
            traineeStatusText.setVisibility(View.VISIBLE);
            String text;
            if (studentTimestamp == 0) {
                traineeStatusText.setTextColor(getResources().getColor(ColorIds.pendingStatus));
                text = SchooxUtils.translate("You have pending tasks. Sign off to complete them");
            } else {
                traineeStatusText.setTextColor(getResources().getColor(ColorIds.completedStatus));
                text = SchooxUtils.translate("Completed") + " " + SchooxUtils.formatLogDate(studentTimestamp / 1000);
            }
            traineeStatusText.setText(text);
        } else {
            traineeStatusText.setVisibility(View.GONE);
        }

        // The icon is hidden only when both lines are hidden. It shows pending if any visible line
        // still has a zero timestamp. For example, a completed trainer line plus a visible trainee
        // line with studentTimestamp 0 gives the pending icon.
        if (trainerStatusText.getVisibility() == View.GONE && traineeStatusText.getVisibility() == View.GONE) {
            statusIcon.setVisibility(View.GONE);
        } else {
            statusIcon.setVisibility(View.VISIBLE);

            if ((trainerTimestamp == 0 && trainerStatusText.getVisibility() == View.VISIBLE) || (studentTimestamp == 0 && traineeStatusText.getVisibility() == View.VISIBLE)) {
                statusIcon.setImageResource(DrawableIds.pendingStatusIcon);
            } else {
                statusIcon.setImageResource(DrawableIds.completedStatusIcon);
            }
        }

        // Preview takes priority; otherwise the role comes from which adapter updateTaskList last
        // built.
        if (previewMode) {
            taskListTitle.setText(SchooxUtils.translate("Task list - You are in Preview Mode"));
        } else if (trainerAdapter != null) {
            taskListTitle.setText(SchooxUtils.translate("Task list - You are Trainer"));
        } else {
            taskListTitle.setText(SchooxUtils.translate("Task list - You are Trainee"));
        }
    }

    /**
     * Returns true on the first task whose completion is not isByTrainerByOther and false for an
     * empty list; each task must have a non-null getCompleted.
     */
    private boolean hasUnsignedTasks() {
        for (TrainingTask tt : tasks) {
            if (!tt.getCompleted().isByTrainerByOther()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fired when the sign dialog opened in onSignTask closes, so a signature made there is
     * reflected after the reload.
     */
    @Override
    public void onWindowClosed() {
        viewModel.refreshSummary(acadId, memberId, jtId, true, jtType);
    }

    /**
     * The result is not returned here; it reaches the screen only through the update observers
     * registered in onCreateView.
     */
    @Override
    public void onToggleTask(TrainingTask task, boolean done, int groupPosition, int childPosition) {
        viewModel.loadTraining(acadId, jtId, memberId, task.getId(), done, groupPosition, childPosition, jtType);
    }

    /**
     * When offline, a dialog is shown and nothing is stored. Otherwise the arguments are saved on
     * this instance before the storage-permission check. Without the permission, only a request
     * with code 1 is made and no download starts in this method.
     */
    public void downloadFile(String downloadUrl, String downloadFileName, String downloadExtra) {
        if (!SchooxUtils.isOnline()) {
            AlertDialogFragment alertDialog = new AlertDialogFragment.Builder()
                                                      .setId("noNetDialog")
                                                      .setMessage(SchooxUtils.translate("You need Wi-Fi connection"))
                                                      .setOkText(SchooxUtils.translate("OK"))
                                                      .setData(new TrainingTask())
                                                      .build();
            alertDialog.show(getChildFragmentManager(), "noNetDialog");
            return;
        }

        fragmentInstance.downloadUrl = downloadUrl;
        fragmentInstance.downloadFileName = downloadFileName;
        fragmentInstance.downloadExtra = downloadExtra;

        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            SchooxUtils.downloadFile(getActivity(), downloadUrl, downloadFileName, downloadExtra, false);
            SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Please check your downloads"));
        } else {
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
        }
    }

    public void pickFile() {
        if (!SchooxUtils.isOnline()) {
            AlertDialogFragment alertDialog = new AlertDialogFragment.Builder()
                                                      .setId("noNetDialog")
                                                      .setMessage(SchooxUtils.translate("You need Wi-Fi connection"))
                                                      .setOkText(SchooxUtils.translate("OK"))
                                                      .setData(new TrainingTask())
                                                      .build();
            alertDialog.show(getChildFragmentManager(), "noNetDialog");

            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    /**
     * Routed to loadAssessments, unlike onToggleTask, which uses loadTraining; both carry the
     * group and task positions so the adapter can find the row later.
     */
    @Override
    public void onTaskUpdateRequested(TrainingTask task, boolean done, int groupPosition, int taskPosition) {
        viewModel.loadAssessments(acadId, jtId, memberId, task.getId(), done, groupPosition, taskPosition, jtType);
    }

    @Override
    public void onSignTask(TrainingTask task) {
        // Passing fragmentInstance as the close listener is what links signing to the reload in
        // onWindowClosed.
        showDialog(IntroVideoDialog.newInstanceWithListener(task.getSignature().getSignUrl(), SchooxUtils.translate("Sign"), true, fragmentInstance));
    }

    @Override
    public void onIncompleteTaskTapped() {
        SchooxUtils.showSnackbar(getActivity(), "Please provide the actual time the employee needed to complete the task");
    }

    /**
     * The figure chooses the message and also becomes the dialog's fragment tag; any unrecognized
     * value falls through to the "trainer already checked off" message, and a null figure throws
     * on equals.
     */
    @Override
    public void onActionBlocked(String figure) {
        String message;
        if (figure.equals("preventStudentActionOpenQuestion")) {
            message = SchooxUtils.translate("You can’t check this task off without submitting an answer.");
        } else if (figure.equals("preventStudentActionAssignment")) {
            message = SchooxUtils.translate("You can’t check this task off without uploading a home assignment.");
        } else {
            message = SchooxUtils.translate("You can't take any further action as your trainer has already checked off on this task.");
        }
        new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(SchooxUtils.translate("OK"))
                .build()
                .show(getChildFragmentManager(), figure);
    }

    /**
     * Only a cancelled result is handled: the current adapter redraws, which resets rows the user
     * changed before the picker opened. The trainer adapter takes precedence if both exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            if(trainerAdapter!=null)
                trainerAdapter.notifyDataSetChanged();
            else if(traineeAdapter!=null){
                traineeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The receiver is registered for the whole fragment lifetime rather than per view, matching
     * the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update-ojt"));
    }

    /**
     * getArguments must be non-null, which holds when the fragment is created through newInstance;
     * the arguments are read again each time the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        fragmentInstance = this;

        rootView = inflater.inflate(LayoutIds.fragmentJobTrainingTasks, container, false);

        acadId = getArguments().getLong("acadId");
        memberId = getArguments().getLong("memberId");
        jtId = getArguments().getInt("jtId");
        memberName = getArguments().getString("memberName");
        memberPhoto = getArguments().getString("memberPhoto");
        pastCompletions = getArguments().getInt("pastCompletions");
        actionBarTitle = getArguments().getString("actionBarTitle");
        tabletMode = getArguments().getBoolean("tabletMode");
        jtType = getArguments().getInt("jtType");

        // Scoped to this fragment, so the same view model and its LiveData are returned after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(JobTrainingViewModel.class);

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.tasksRecycler);
        titleText = (TextView) rootView.findViewById(ViewIds.headerTitle);
        statusIcon = (ImageView) rootView.findViewById(ViewIds.statusIcon);
        taskListTitle = (TextView) rootView.findViewById(ViewIds.taskListTitle);
        pastCompletionsButton = (AppCompatTextView) rootView.findViewById(ViewIds.pastCompletionsButton);
        loadingProgress = (ProgressBar) rootView.findViewById(ViewIds.loadingProgress);
        emptyLayout = (LinearLayout) rootView.findViewById(ViewIds.emptyLayout);
        noTasksText = (TextView) rootView.findViewById(ViewIds.noTasksText);
        noTasksText.setText(SchooxUtils.translate("No available tasks"));
        memberPhotoView = (RoundedImageView) rootView.findViewById(ViewIds.memberPhotoImage);
        contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.contentLayout);
        trainerStatusText = (TextView) rootView.findViewById(ViewIds.trainerStatusText);
        traineeStatusText = (TextView) rootView.findViewById(ViewIds.traineeStatusText);

        // Restores the pending download and task values written by onSaveInstanceState.
        if (savedInstanceState != null) {
            downloadUrl = savedInstanceState.getString("url");
            downloadFileName = savedInstanceState.getString("filename");
            taskId = savedInstanceState.getInt("taskId");
            action = savedInstanceState.getString("action");
            position = savedInstanceState.getInt("position");
        }
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Fetch training data.
        viewModel.refreshSummary(acadId, memberId, jtId, true, jtType);

        // A null details value is ignored; the call order matters because updateHeader depends on
        // both the copied flags and the adapter chosen by updateTaskList.
        viewModel.details.observe(this, new Observer<TrainingDetails>() {
            @Override
            public void onChanged(TrainingDetails details) {
                if (details != null) {
                    storeTaskState(details);
                    updateTaskList(details);
                    updateHeader(details.getTrainerTimestamp(), details.getStudentTimestamp());
                }
            }
        });

        // progress is read from the view model class, not from this instance; any value it emits
        // shows a network error, and the status itself is ignored.
        JobTrainingViewModel.progress.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        // The spinner and the content area are always shown in opposite states.
        viewModel.loading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });

        // Applied only when a trainer adapter exists. Code 1 uses applyUpdateQuietly and any other
        // code uses applyUpdate. Any exception during the apply, header refresh or broadcast is
        // shown as a network error.
        viewModel.taskAdapterUpdate.observe(this, new Observer<TaskDetail>() {
            @Override
            public void onChanged(TaskDetail detail) {
                if (detail != null && trainerAdapter != null) {
                    try {
                        if (detail.getCode() == 1) {
                            trainerAdapter.applyUpdateQuietly(detail);
                        } else {
                            trainerAdapter.applyUpdate(detail);
                        }
                        updateHeader(detail.getTrainerTimestamp(), detail.getStudentTimestamp());
                        broadcastOjtUpdate();
                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(getActivity());
                    }
                    // Clearing the value stops the same update from being applied again when the
                    // observer re-attaches; the null check above skips this cleared value.
                    viewModel.taskAdapterUpdate.postValue(null);
                }
            }
        });

        // On the trainee side only code 1 changes the adapter, but every non-null update still
        // refreshes the header and sends "update-ojt". The course-status broadcast is skipped when
        // sign-off is trainer-only.
        viewModel.taskListUpdate.observe(this, new Observer<TaskDetail>() {
            @Override
            public void onChanged(TaskDetail detail) {
                if (detail != null && traineeAdapter != null) {
                    try {
                        if (detail.getCode() == 1) {
                            traineeAdapter.applyUpdate(detail);
                        }
                        updateHeader(detail.getTrainerTimestamp(), detail.getStudentTimestamp());
                        broadcastOjtUpdate();
                        if (!taskSignedOff) {
                            broadcastCourseStatusUpdate();
                        }
                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(getActivity());
                    }
                    viewModel.taskListUpdate.postValue(null);
                }
            }
        });

        return rootView;
    }

    /**
     * The receiver is unregistered here, paired with the register in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", downloadUrl);
        outState.putString("filename", downloadFileName);
        outState.putInt("taskId", taskId);
        outState.putString("action", action);
        outState.putInt("position", position);
    }

    /**
     * Opens the signature image full screen by adding a PhotoPageFragment over fragmentContainer
     * in the fragment manager this fragment belongs to; add rather than replace keeps this list
     * underneath, and no back-stack entry is recorded.
     */
    @Override
    public void onViewTask(TrainingTask task) {
        Fragment fragment = new PhotoPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", task.getSignature().getImageUrl());
        bundle.putBoolean("background", true);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(ViewIds.fragmentContainer, fragment);
        transaction.commit();
    }
}
