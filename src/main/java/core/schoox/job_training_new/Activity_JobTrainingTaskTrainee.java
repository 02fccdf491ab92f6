/*
 * Shows one on-the-job training task from the trainee's side: its sign-off status, the trainer's
 * result, and sections for description, time, home assignment, revised assignment, open-question
 * answer, instructions, performance, evaluation document and comment. The task arrives as a
 * serializable extra, or from saved state after recreation, and is kept in a single mutable field
 * that every show method reads. User actions go to JobTrainingViewModel, whose LiveData observers
 * patch that field, redraw the affected sections and send the local "update-ojt" broadcast. A file
 * upload takes this path: an upload button, the permission request with code 4, pickFile,
 * onActivityResult with code 2, the file loader, then UploadManager. UploadManager calls back
 * onCompleted, which calls submitEnrollment, and uploadLiveData finally applies the stored file to
 * the task.
 */
package core.schoox.job_training_new;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.IntroVideoDialog;
import core.schoox.R;
import core.schoox.content_library.ContentElementData;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.Serializable;

/**
 * Acts as the listener for three callbacks: confirm dialogs report to onDialogAction,
 * UploadManager reports upload progress and completion, and the signature dialog reports its
 * closing through onWindowClosed.
 */
public class Activity_JobTrainingTaskTrainee extends SchooxActivity implements AlertDialogFragment.OnDialogListener, UploadManager.UploadCallback, IntroVideoDialog.CloseListener {
    /**
     * Stored in pendingUploadAction when an upload starts and handed to submitEnrollment; the
     * homeAssignmentLiveData observer compares file tags against the same literal.
     */
    private static final String TAG_HOME_ASSIGNMENT = "uploadHomeAssignment";
    /**
     * Obtained in observeViewModel; every network call goes through it, and results come back only
     * through its LiveData fields.
     */
    private JobTrainingViewModel viewModel;
    private String jobTrainingTitle;
    /**
     * jtId and jobTrainingType, like memberId, are passed unchanged into every view model call.
     */
    private int jtId, jobTrainingType;
    private long memberId;
    /**
     * Only decides whether the "hasn't signed off yet" line is visible in showResult.
     */
    private boolean signOffRequired;
    /**
     * When true and the trainer has signed off, the assignment and answer sections become
     * read-only; when false, a task update also sends the course-status broadcast.
     */
    private boolean signOffTrainerOnly;
    private boolean hasReportingPermissions;
    /**
     * The single source every section renders from; detailsLiveData replaces it as a whole, while
     * the apply and clear methods change it in place, so the redraw calls must follow those
     * changes.
     */
    private TrainingTask task;
    private TextView taskTitle;
    private TextView taskStatusText;
    private FrameLayout statusContainer;
    private ImageView statusIcon;
    private ImageView resultIcon;
    private TextView resultText;
    private AppCompatTextView signButton;

    private LinearLayout trainerTraineeLayout;
    private TextView trainerNameText;
    private TextView traineeNameText;

    private LinearLayout descriptionLayout;
    private TextView descriptionTitle;
    private TextView descriptionText;

    private LinearLayout trainingTimeLayout;
    private TextView trainingTimeTitle;
    private TextView estimatedTimeText;
    private LinearLayout actualTimeLayout;
    private TextView actualTimeText;

    private RelativeLayout homeAssignmentLayout;
    private ProgressBar uploadProgress;
    private TextView homeAssignmentTitle;
    private TextView homeAssignmentStatus;
    private TextView uploadedAtText;
    private AppCompatTextView uploadButton;
    private LinearLayout homeAssignmentActions;
    private LinearLayout downloadAssignmentLayout;
    private TextView downloadAssignmentText;
    private LinearLayout changeAssignmentLayout;
    private TextView changeAssignmentText;
    private LinearLayout deleteAssignmentLayout;
    private TextView deleteAssignmentText;
    private AppCompatTextView downloadButton;

    private RelativeLayout revisedLayout;
    private TextView revisedTitle;
    private TextView revisedStatus;
    private TextView revisedUploadedAtText;
    private AppCompatTextView revisedDownloadButton;

    private LinearLayout answerLayout;
    private TextView answerTitle;
    private EditText answerInput;
    private AppCompatTextView saveAnswerButton;

    private RelativeLayout instructionsLayout;
    private TextView instructionsTitle;
    private TextView instructionsText;
    private AppCompatTextView instructionsDownloadButton;

    private LinearLayout performanceLayout;
    private TextView performanceTitle;
    private LinearLayout performanceScoreLayout;
    private TextView performanceScoreTitle;
    private TextView performanceScoreValue;
    private LinearLayout performanceDetailLayout;
    private TextView performanceDetailTitle;
    private TextView performanceDetailValue;

    private RelativeLayout evaluationLayout;
    private TextView evaluationTitle;
    private TextView evaluationFileName;
    private TextView evaluationUploadedAt;
    private AppCompatTextView evaluationDownloadButton;

    private LinearLayout commentLayout;
    private TextView commentTitle;
    private TextView commentText;

    /**
     * Read from the academy object at creation and passed as the first argument to each view model
     * call.
     */
    private long currentUserId;

    private String pendingUploadAction; // to decide whether this upload is for home assignment

    /**
     * Set when the signature dialog closes, so that the next details emission sends the update
     * broadcast exactly once.
     */
    private boolean waitingForSignOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_task_trainee);

        // Read before the extras so it is ready for any listener built later in onCreate.
        currentUserId = Application_Schoox.getInstance().getAcademy().getId();

        // A fresh launch reads the intent extras, and a recreated activity reads the keys that
        // onSaveInstanceState wrote; both paths must fill the same fields.
        if (savedInstanceState == null) {
            jobTrainingTitle = getIntent().getStringExtra("jobTrainingTitle");
            task = (TrainingTask) getIntent().getSerializableExtra("task");
            jtId = getIntent().getIntExtra("jtId", 0);
            memberId = getIntent().getLongExtra("memberId", 0);
            signOffRequired = getIntent().getBooleanExtra("signOffRequired", false);
            // A missing extra counts as trainer-only sign-off, which locks editing once the
            // trainer has signed off.
            signOffTrainerOnly = getIntent().getBooleanExtra("signOffTrainerOnlyRequired", true);  
            hasReportingPermissions = getIntent().getBooleanExtra("hasReportingPermissions", false);
            jobTrainingType = getIntent().getIntExtra("jtType", 0);
        } else {
            jobTrainingTitle = savedInstanceState.getString("jobTrainingTitle");
            task = (TrainingTask) savedInstanceState.getSerializable("task");
            jtId = savedInstanceState.getInt("jtId");
            memberId = savedInstanceState.getLong("memberId");
            signOffRequired = savedInstanceState.getBoolean("signOffRequired");
            // Uses the same default as the intent path, so an old bundle without the key behaves
            // like a fresh launch.
            signOffTrainerOnly = savedInstanceState.getBoolean("signOffTrainerOnlyRequired", true);
            hasReportingPermissions = savedInstanceState.getBoolean("hasReportingPermissions");
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
            // Only restored here: on a fresh launch no upload is pending, so the field starts
            // null.
            pendingUploadAction = savedInstanceState.getString("pendingUploadAction");
        }

        setToolbarTitle(jobTrainingTitle);

        // Observers can be registered before the views are bound, because LiveData delivers values
        // only once the activity is started, after onCreate has finished.
        observeViewModel();
        bindViews();
        // Requires the "task" extra or saved key to be present; every section reads task directly.
        refreshAllSections();
    }


    /**
     * Wires each LiveData to a redraw: sign-off toggles, uploads, deletions and answer saves each
     * update the task and then repaint only the parts they affect.
     */
    private void observeViewModel() {
        // The same view model instance survives configuration changes, so a reply that arrives
        // after a rotation still reaches the new activity's observers.
        viewModel = ViewModelProviders.of(this).get(JobTrainingViewModel.class);

        viewModel.detailsLiveData.observe(this, new Observer<TrainingDetails>() {
            @Override
            public void onChanged(TrainingDetails data) {
                // Only the task status header is redrawn here; the other sections keep what
                // refreshAllSections drew earlier.
                if (data != null) {
                    // The loop does not stop at a match, so if two tasks shared an id the later
                    // one would win and the status would be redrawn twice.
                    for (TrainingTask t : data.getTasks()) {
                        if (t.getId() == task.getId()) {
                            task = t;
                            refreshTaskStatus();
                        }
                    }

                    // Set only by onWindowClosed; clearing it first means later details emissions
                    // do not broadcast again.
                    if (waitingForSignOff) {
                        waitingForSignOff = false;
                        broadcastOjtUpdate();
                    }
                }
            }
        });

        viewModel.taskLiveData.observe(this, new Observer<TaskDetail>() {
            @Override
            public void onChanged(TaskDetail taskDetail) {
                try {
                    // A status of 1 is the only reply that is applied; any other value or a null
                    // leaves the task unchanged.
                    if (taskDetail != null && taskDetail.getStatus() == 1) {
                        applyTaskUpdate(taskDetail);

                        refreshTaskStatus();

                        broadcastOjtUpdate();

                        // The course-status broadcast goes out only when the trainee's sign-off
                        // also counts, that is, when signOffTrainerOnly is false.
                        if (!signOffTrainerOnly) broadcastOjtCourseStatusUpdate();
                    }
                } catch (Exception e) {
                    SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainee.this);
                }
            }
        });

        viewModel.homeAssignmentLiveData.observe(this, new Observer<UploadedFile>() {
            @Override
            public void onChanged(UploadedFile file) {
                if (file != null) {
                    // Files carrying any other tag are ignored; matching ones are forwarded with
                    // the training type to loadHistory.
                    if (file.getTag().equals("uploadHomeAssignment"))
                        viewModel.loadHistory(file, jobTrainingType);
                }
            }
        });

        viewModel.uploadLiveData.observe(this, new Observer<UploadedFile>() {
            @Override
            public void onChanged(UploadedFile uploadedFile) {
                if (uploadedFile != null) {
                    SchooxUtils.logDebug(uploadedFile.toString());

                    // An upload counts as the trainee's sign-off, so the status header is redrawn
                    // after the assignment sections.
                    applyHomeAssignmentUpload(uploadedFile);
                    showHomeAssignment();
                    showRevisedAssignment();
                    refreshTaskStatus();
                    broadcastOjtUpdate();

                }
            }
        });

        viewModel.statusLiveData.observe(this, new Observer<StatusResponse>() {
            @Override
            public void onChanged(StatusResponse statusResponse) {

                // Any non-null response clears the local assignment without inspecting its
                // content, and the sections then show the empty upload state again.
                if (statusResponse != null) {

                    try {
                        clearHomeAssignment();
                        showHomeAssignment();
                        showRevisedAssignment();
                        refreshTaskStatus();
                        broadcastOjtUpdate();

                    } catch (Exception err) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainee.this);
                    }
                }

            }
        });

        viewModel.textLiveData.observe(this, new Observer<TextHolder>() {
            @Override
            public void onChanged(TextHolder text) {
                if (text != null && text.getText() != null) {
                    try {
                        // An answer saved as empty withdraws the trainee's sign-off before the
                        // header is redrawn.
                        resetSignOffIfNoAnswer();
                        refreshTaskStatus();
                        broadcastOjtUpdate();
                    } catch (Exception err) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainee.this);
                    }
                }
            }
        });

    }

    /**
     * Only caches view references; no text or listeners are set here, so it must run before any
     * show method.
     */
    private void bindViews() {// title
        taskTitle = findViewById(R.id.tvTaskTitle);
        taskStatusText = findViewById(R.id.tvTaskStatus);
        statusContainer = findViewById(R.id.taskStatusContainer);
        statusIcon = findViewById(R.id.ivTaskStatusIcon);
        resultIcon = findViewById(R.id.ivPassIcon);
        resultText = findViewById(R.id.tvResultText);
        signButton = findViewById(R.id.btnSign);

        // trainer/trainee
        trainerTraineeLayout = findViewById(R.id.llTrainerTrainee);
        trainerNameText = findViewById(R.id.tvTrainerName);
        traineeNameText = findViewById(R.id.tvTraineeName);

        // description
        descriptionLayout = findViewById(R.id.llDescription);
        descriptionTitle = findViewById(R.id.tvDescriptionTitle);
        descriptionText = findViewById(R.id.tvDescriptionText);

        // training time
        trainingTimeLayout = findViewById(R.id.llTrainingTime);
        trainingTimeTitle = findViewById(R.id.tvTrainingTimeTitle);
        estimatedTimeText = findViewById(R.id.tvEstimatedTime);
        actualTimeLayout = findViewById(R.id.llActualTime);
        actualTimeText = findViewById(R.id.tvActualTime);

        // home assignment
        homeAssignmentLayout = findViewById(R.id.rlHomeAssignment);
        uploadProgress = findViewById(R.id.pbHomeAssignment);
        homeAssignmentTitle = findViewById(R.id.tvHomeAssignmentTitle);
        homeAssignmentStatus = findViewById(R.id.tvHomeAssignmentStatus);
        uploadedAtText = findViewById(R.id.tvHomeAssignmentUploaded);
        uploadButton = findViewById(R.id.btnUploadHomeAssignment);
        homeAssignmentActions = findViewById(R.id.llHomeAssignmentActions);
        downloadAssignmentLayout = findViewById(R.id.llDownloadAssignment);
        downloadAssignmentText = findViewById(R.id.tvDownloadAssignment);
        changeAssignmentLayout = findViewById(R.id.llChangeAssignment);
        changeAssignmentText = findViewById(R.id.tvChangeAssignment);
        deleteAssignmentLayout = findViewById(R.id.llDeleteAssignment);
        deleteAssignmentText = findViewById(R.id.tvDeleteAssignment);
        downloadButton = findViewById(R.id.btnDownloadHomeAssignment);

        // revised assignment
        revisedLayout = findViewById(R.id.rlRevisedAssignment);
        revisedTitle = findViewById(R.id.tvRevisedAssignmentTitle);
        revisedStatus = findViewById(R.id.tvRevisedAssignmentStatus);
        revisedUploadedAtText = findViewById(R.id.tvRevisedAssignmentUploaded);
        revisedDownloadButton = findViewById(R.id.btnDownloadRevisedAssignment);

        // answer
        answerLayout = findViewById(R.id.llAnswer);
        answerTitle = findViewById(R.id.tvAnswerTitle);
        answerInput = findViewById(R.id.etAnswer);
        saveAnswerButton = findViewById(R.id.btnSaveAnswer);

        // instructions
        instructionsLayout = findViewById(R.id.rlInstructions);
        instructionsTitle = findViewById(R.id.tvInstructionsTitle);
        instructionsText = findViewById(R.id.tvInstructionsText);
        instructionsDownloadButton = findViewById(R.id.btnDownloadInstructions);

        // performance
        performanceLayout = findViewById(R.id.llPerformance);
        performanceTitle = findViewById(R.id.tvPerformanceTitle);
        performanceScoreLayout = findViewById(R.id.llPerformanceScore);
        performanceScoreTitle = findViewById(R.id.tvPerformanceScoreTitle);
        performanceScoreValue = findViewById(R.id.tvPerformanceScoreValue);
        performanceDetailLayout = findViewById(R.id.llPerformanceDetails);
        performanceDetailTitle = findViewById(R.id.tvPerformanceDetailTitle);
        performanceDetailValue = findViewById(R.id.tvPerformanceDetailValue);

        // evaluation document
        evaluationLayout = findViewById(R.id.rlEvaluationDocument);
        evaluationTitle = findViewById(R.id.tvEvaluationTitle);
        evaluationFileName = findViewById(R.id.tvEvaluationFileName);
        evaluationUploadedAt = findViewById(R.id.tvEvaluationUploadedAt);
        evaluationDownloadButton = findViewById(R.id.btnDownloadEvaluation);

        // comment
        commentLayout = findViewById(R.id.llComment);
        commentTitle = findViewById(R.id.tvCommentTitle);
        commentText = findViewById(R.id.tvCommentText);
    }

    /**
     * Draws every section from the current task; the observers later redraw only subsets of it.
     */
    private void refreshAllSections() {
        refreshTaskStatus();
        showTrainerAndTrainee();
        showDescription();
        showTrainingTime();

        // The assignment section is hidden first and shown again only when the home assignment is
        // enabled; the revised section is handled only in that case.
        hideHomeAssignment();
        if (task.getHomeAssignment().isEnabled()) {
            showHomeAssignment();
            showRevisedAssignment();
        }

        showAnswer();
        showInstructions();
        // Both performance sub-layouts must start hidden, because each show method decides whether
        // the whole block stays visible by checking whether both are GONE.
        hidePerformance();
        if (task.hasPerformanceScore())
            showPerformanceScore();
        else if (task.hasPerformance())
            showPerformance();

        showEvaluationDocument();
        showComment();
    }

    private void hideHomeAssignment() {
        homeAssignmentLayout.setVisibility(View.GONE);
    }

    private void hidePerformance() {
        performanceLayout.setVisibility(View.GONE);
        performanceScoreLayout.setVisibility(View.GONE);
        performanceDetailLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the header in three tiers: an admin sign-off for the trainee, then the trainee's own
     * sign-off, then the unsigned state. It then swaps the tick box for a sign button when a
     * signature is enabled, and finally rebinds the tick box's click rules.
     */
    private void refreshTaskStatus() {
        taskTitle.setText(task.getTitle());

        showResult();
        // Timestamps are divided by 1000 before formatting, so a stored value of 1500000 becomes
        // 1500 before it reaches formatLogDate.
        if (task.getSignOff().isTraineeSignedOffByAdmin()) {
                String time = SchooxUtils.translate("Trainee Signed Off ") +
                        SchooxUtils.formatLogDate((task.getSignOff().getTraineeSignOffDate()) / 1000) + " - " + SchooxUtils.translate("by Admin");
                taskStatusText.setText(time);
                statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_like_blue_new));
        } else if (task.getSignOff().isTraineeSignedOff()) {
            // When several features are on, the home assignment takes priority over the open
            // question, which takes priority over plain sign-off.
            if (task.getHomeAssignment().isEnabled()) {
                String time = SchooxUtils.translate("Uploaded at") + " "
                        + SchooxUtils.formatLogDate(task.getHomeAssignment().getUploadedAt() / 1000);
                // A zero upload time hides the line instead of showing a formatted zero.
                taskStatusText.setVisibility(task.getHomeAssignment().getUploadedAt() == 0 ? View.GONE : View.VISIBLE);
                taskStatusText.setText(time);
                taskStatusText.setTextColor(getResources().getColor(R.color.blue));
            } else if (task.getOpenQuestion().isEnabled()) {
                taskStatusText.setText(SchooxUtils.translate("Submitted answer"));
                taskStatusText.setTextColor(getResources().getColor(R.color.blue));
            } else if (task.isSignOffEnabled()) {
                    String time = SchooxUtils.translate("Signed off") + " " +
                            SchooxUtils.formatLogDate((task.getSignOff().getTraineeSignOffDate()) / 1000);
                    taskStatusText.setText(time);
            }
            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_like_blue_new));
        } else {
            if (task.getHomeAssignment().isEnabled()) {
                // Both the URL and the name must be empty strings to count as not uploaded; either
                // one non-empty shows the upload time instead. Both getters are dereferenced here,
                // so they must not return null.
                if (task.getHomeAssignment().getFileUrl().equalsIgnoreCase("") && task.getHomeAssignment().getFileName().equalsIgnoreCase("")) {
                    taskStatusText.setText(SchooxUtils.translate("Pending Upload"));
                    taskStatusText.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    String time = SchooxUtils.translate("Uploaded at") + " "
                            + SchooxUtils.formatLogDate(task.getHomeAssignment().getUploadedAt() / 1000);
                    taskStatusText.setVisibility(task.getHomeAssignment().getUploadedAt() == 0 ? View.GONE : View.VISIBLE);
                    taskStatusText.setText(time);
                    taskStatusText.setTextColor(getResources().getColor(R.color.blue));
                }
            } else if (task.getOpenQuestion().isEnabled()) {
                // Only an empty string counts as a pending answer; any other value, including
                // null, shows as submitted.
                if (task.getOpenQuestion().getAnswer() != null && task.getOpenQuestion().getAnswer().equals("")) {
                    taskStatusText.setText(SchooxUtils.translate("Pending Answer"));
                    taskStatusText.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    taskStatusText.setText(SchooxUtils.translate("Submitted answer"));
                    taskStatusText.setTextColor(getResources().getColor(R.color.blue));
                }
            } else if (task.isSignOffEnabled()) {
                taskStatusText.setText(SchooxUtils.translate("Check this to sign off"));
            }

            statusIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unlike_black));
        }

        // With a signature enabled, the sign button replaces the whole status container, so the
        // tick-box click rules below cannot be reached.
        if (task.getSignature() != null && task.getSignature().isEnabled()) {
            signButton.setVisibility(View.VISIBLE);
            statusContainer.setVisibility(View.GONE);
            // An empty signed URL means the task has not been signed yet. The signing page opens
            // in IntroVideoDialog with this activity as its close listener, and closing it leads
            // to onWindowClosed.
            if (task.getSignature().getSignedUrl().isEmpty()) {
                signButton.setText(SchooxUtils.translate("Sign"));
                signButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogFragment(IntroVideoDialog.newInstanceWithListener(task.getSignature().getSignUrl(), SchooxUtils.translate("Sign"), true, Activity_JobTrainingTaskTrainee.this));
                    }
                });
            } else {
                signButton.setText(SchooxUtils.translate("View"));
                signButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the signed image in a PhotoPageFragment added over the dummy
                        // container, with the "background" flag set.
                        Fragment someFragment = new PhotoPageFragment();
                        Bundle args = new Bundle();
                        args.putString("url", task.getSignature().getSignedUrl());
                        args.putBoolean("background", true);
                        someFragment.setArguments(args);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.activity_dummy_fragment_container, someFragment);
                        transaction.commit();
                    }
                });
            }
        } else {
            signButton.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
        }

        // The checks run in order. A task signed off by both sides is blocked first, then a
        // missing open-question answer, then a missing assignment file. Otherwise loadTraining is
        // sent with the negated sign-off flag, so a tap toggles the trainee's sign-off on or off.
        statusContainer.setOnClickListener(v -> {
            // For example, with the trainer signed off but the trainee not, the first check fails
            // and the later checks decide.
            if (task.getSignOff().isTrainerSignedOff() && task.getSignOff().isTraineeSignedOff()) {
                showPreventActionDialog("preventStudentAction");
            } else if (!task.getSignOff().isTraineeSignedOff() && task.getOpenQuestion().isEnabled() && (task.getOpenQuestion().getAnswer() == null || task.getOpenQuestion().getAnswer().equals(""))) {
                showPreventActionDialog("preventStudentActionOpenQuestion");
            } else if (task.getHomeAssignment().isEnabled() && (task.getHomeAssignment().getFileUrl() == null || task.getHomeAssignment().getFileUrl().equals(""))) {
                showPreventActionDialog("preventStudentActionAssignment");
            } else {
                viewModel.loadTraining(currentUserId, jtId, memberId, task.getId(), !task.getSignOff().isTraineeSignedOff(), -1, 0, jobTrainingType);
            }
        });
    }

    /**
     * Called after an answer save, so clearing a previously submitted answer also withdraws the
     * trainee's sign-off in the local task.
     */
    public void resetSignOffIfNoAnswer() {
        if(task.getOpenQuestion().getAnswer() == null || task.getOpenQuestion().getAnswer().equals("")) {
            task.getSignOff().setTraineeSignedOff(false);
        }
    }

    /**
     * The type doubles as the dialog's fragment tag; any type other than the two known ones shows
     * the message that the trainer has already signed off.
     */
    public void showPreventActionDialog(String type) {
        String message;
        if (type.equals("preventStudentActionOpenQuestion"))
            message = SchooxUtils.translate("You can’t check this task off without submitting an answer.");
        else if (type.equals("preventStudentActionAssignment"))
            message = SchooxUtils.translate("You can’t check this task off without uploading a home assignment.");
        else
            message = SchooxUtils.translate("You can't take any further action as your trainer has already checked off on this task.");
        new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(SchooxUtils.translate("OK"))
                .build()
                .show(this.getSupportFragmentManager(), type);
    }

    /**
     * Pass/fail tasks show an icon together with passed or failed text; other tasks show
     * completion text only. An admin sign-off by the trainer takes priority in both branches.
     */
    private void showResult(){

        if(task.isPassFail()){
            resultIcon.setVisibility(View.VISIBLE);
            if (task.getSignOff().isTrainerSignedOffByAdmin()) {
                StringBuilder builder = new StringBuilder();
                builder.append(SchooxUtils.translate("Passed")).append(" ");
                builder.append(SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000)).append(" - ");
                builder.append(SchooxUtils.translate("by Admin"));
                resultText.setText(builder.toString());
                resultText.setTextColor(getResources().getColor(R.color.green));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_green_new));
            } else if (task.getSignOff().isTrainerSignedOff() && task.getScore() == 0) {
                String message;
                // A trainer name that is null or only whitespace falls back to the text without a
                // name.
                if (task.getSignOff().getTrainerName() != null && !task.getSignOff().getTrainerName().trim().isEmpty()) {
                    message = SchooxUtils.translate("Failed by") + " " + task.getSignOff().getTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000);
                } else {
                    message = SchooxUtils.translate("Failed") + " " + SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000);
                }
                // A zero sign-off date hides both the text and the icon, so no formatted zero is
                // shown.
                resultText.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(message);
                resultText.setTextColor(getResources().getColor(R.color.orange));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_date_gray_new));
                resultIcon.setVisibility(task.getSignOff().getTrainerSignOffDate()==0 ? View.GONE : View.VISIBLE);
            } else if (task.getSignOff().isTrainerSignedOff() && task.getScore() == 100) {
                String message;
                if (task.getSignOff().getTrainerName() != null && !task.getSignOff().getTrainerName().trim().isEmpty()) {
                    message = SchooxUtils.translate("Passed by") + " " + task.getSignOff().getTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000);
                } else {
                    message = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000);
                }
                resultText.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(message);
                resultText.setTextColor(getResources().getColor(R.color.green));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_green_new));
                resultIcon.setVisibility(task.getSignOff().getTrainerSignOffDate()==0 ? View.GONE : View.VISIBLE);
            } else {
                String message;
                if (task.getSignOff().getTrainerName() != null && !task.getSignOff().getTrainerName().trim().isEmpty()) {
                    message = task.getSignOff().getTrainerName() + SchooxUtils.translate(" hasn't signed off yet");
                } else {
                    message = SchooxUtils.translate("Trainer hasn't signed off yet");
                }
                resultText.setText(message);
                resultText.setTextColor(getResources().getColor(R.color.orange2));
                // The waiting text appears only when sign-off is required; otherwise the result
                // line stays empty.
                resultText.setVisibility(signOffRequired ? View.VISIBLE : View.GONE);
                resultIcon.setVisibility(View.GONE);
            }
        } else {
            resultIcon.setVisibility(View.GONE);
            if (task.getSignOff().isTrainerSignedOffByAdmin()) {
                String message = SchooxUtils.translate("Trainer Signed Off") + " " +
                        SchooxUtils.formatLogDate((task.getSignOff().getTrainerSignOffDate()) / 1000) + " - " + SchooxUtils.translate("by Admin");
                resultText.setText(message);
                resultText.setTextColor(getResources().getColor(R.color.green));
            } else if (task.getSignOff().isTrainerSignedOff()) {
                String message;
                if (task.getSignOff().getTrainerName() != null && !task.getSignOff().getTrainerName().trim().isEmpty()) {
                    message = SchooxUtils.translate("Completed by") + " " + task.getSignOff().getTrainerName() + ",\n" + SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000);
                } else {
                    message = SchooxUtils.translate("Completed") + " " + SchooxUtils.formatLogDate(task.getSignOff().getTrainerSignOffDate() / 1000);
                }
                // Same rule as the pass/fail branches: without a sign-off date, nothing is shown.
                resultText.setVisibility(task.getSignOff().getTrainerSignOffDate() == 0 ? View.GONE : View.VISIBLE);
                resultText.setText(message);
                resultText.setTextColor(getResources().getColor(R.color.green));
            } else {
                String message;
                if (task.getSignOff().getTrainerName() != null && !task.getSignOff().getTrainerName().trim().isEmpty()) {
                    message = task.getSignOff().getTrainerName() + SchooxUtils.translate(" hasn't signed off yet");
                } else {
                    message = SchooxUtils.translate("Trainer hasn't signed off yet");
                }
                resultText.setText(message);
                resultText.setTextColor(getResources().getColor(R.color.orange2));
                resultText.setVisibility(signOffRequired ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Shows the trainer and trainee lines only for admin sign-offs, using the admin names; if
     * neither side was signed off by an admin, the whole row is hidden.
     */
    private void showTrainerAndTrainee() {
        if (task.getSignOff().isTrainerSignedOffByAdmin() || task.getSignOff().isTraineeSignedOffByAdmin()) {
            trainerTraineeLayout.setVisibility(View.VISIBLE);

            if (task.getSignOff().isTrainerSignedOffByAdmin()) {
                trainerNameText.setVisibility(View.VISIBLE);
                String text = SchooxUtils.translate("Trainer") + ": " + task.getSignOff().getTrainerAdminName();
                trainerNameText.setText(text);
            } else
                trainerNameText.setVisibility(View.GONE);

            if (task.getSignOff().isTraineeSignedOffByAdmin()) {
                traineeNameText.setVisibility(View.VISIBLE);
                String text = SchooxUtils.translate("Trainee") + ": " + task.getSignOff().getTraineeAdminName();
                traineeNameText.setText(text);
            } else
                traineeNameText.setVisibility(View.GONE);

        } else
            trainerTraineeLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the section for a null or empty description; any other text is rendered as HTML
     * through setHtmlTextOptional.
     */
    private void showDescription() {
        if (task.getDescription() == null || task.getDescription().equals("")) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionTitle.setText(SchooxUtils.translate("Description"));

            SchooxUtils.setHtmlTextOptional(descriptionText, task.getDescription(), true);
        }
    }

    private void showTrainingTime() {
        trainingTimeTitle.setText(SchooxUtils.translate("Training Time"));

        // "00:00" is treated the same as no estimate and hides the line.
        if (task.getEstimatedTime() != null && !task.getEstimatedTime().equalsIgnoreCase("00:00")) {
            estimatedTimeText.setVisibility(View.VISIBLE);
            String text = SchooxUtils.translate("Estimated Time Required") + ": "
                    + task.getEstimatedTime() + " (" + SchooxUtils.translate("Hours") + ":" + SchooxUtils.translate("Minutes") + ")";
            estimatedTimeText.setText(text);
        } else {
            estimatedTimeText.setVisibility(View.GONE);
        }

        // When enabled, a null time is shown as "-" rather than hiding the line.
        if (task.getActualTime().isEnabled()) {

            StringBuilder builder = new StringBuilder();
            builder.append(SchooxUtils.translate("Actual Time Spent"));
            builder.append(": ");
            if(task.getActualTime().getTime() != null) {

                builder.append(task.getActualTime().getTime());
                builder.append(" (" + SchooxUtils.translate("Hours"));
                builder.append(":" + SchooxUtils.translate("Minutes") + ")");

            }else{
                builder.append("-");
            }

            String text = builder.toString();
            actualTimeText.setText(text);

        } else
            actualTimeLayout.setVisibility(View.GONE);

        // The whole time section is hidden only when both lines ended up GONE.
        if (actualTimeLayout.getVisibility() == View.GONE && estimatedTimeText.getVisibility() == View.GONE)
            trainingTimeLayout.setVisibility(View.GONE);
    }

    /**
     * Without storage permission this only asks for it, using request code 1.
     * onRequestPermissionsResult acts only on code 4, so after granting, the user taps download
     * again.
     */
    private void downloadFile(String fileUrl, String fileName) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermission(this, 1);
        } else {
            // Starts the download and tells the user to look in their downloads; the snackbar
            // appears as soon as the download is started.
            SchooxUtils.downloadFile(this, fileUrl, fileName, null, false);
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Please check your downloads"));
        }
    }

    /**
     * Draws one of three states: nothing uploaded and editable, uploaded but locked after the
     * trainer's sign-off, or uploaded with download, change and delete actions.
     */
    private void showHomeAssignment() {
        homeAssignmentLayout.setVisibility(View.VISIBLE);
        // The upload spinner is always reset here, so any redraw after an upload or a deletion
        // hides it.
        uploadProgress.setVisibility(View.GONE);
        homeAssignmentTitle.setText(SchooxUtils.translate("Home Assignment"));

        if (task.getHomeAssignment().getFileUrl().equalsIgnoreCase("") && task.getHomeAssignment().getFileName().equalsIgnoreCase("")) {
            homeAssignmentStatus.setText(SchooxUtils.translate("No file uploaded yet"));
            uploadedAtText.setVisibility(View.GONE);
            homeAssignmentActions.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);

            // Once the trainer has signed off in trainer-only mode, no upload is offered and the
            // status explains why.
            if (task.getSignOff().isTrainerSignedOff() && signOffTrainerOnly) {
                uploadButton.setVisibility(View.GONE);
                homeAssignmentStatus.setText(SchooxUtils.translate("No file upload needed. Trainer has signed off"));
                homeAssignmentStatus.setTextColor(ContextCompat.getColor(this, R.color.darkGray));
            } else {                uploadButton.setVisibility(View.VISIBLE);
                uploadButton.setText(SchooxUtils.translate("Upload"));
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    pendingUploadAction = TAG_HOME_ASSIGNMENT;
                        // requestPermission returns true when permission is already held, and then
                        // the picker opens at once; otherwise it opens once the permission is granted.
                        // The spinner shows either way and is hidden in onActivityResult if no file
                        // comes back.
                        if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainee.this, 4))
                            pickFile();
                        // Shown right after the picker is launched or the permission request is
                        // sent.
                        uploadProgress.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            uploadButton.setVisibility(View.GONE);
            homeAssignmentStatus.setText(task.getHomeAssignment().getFileName());
            uploadedAtText.setVisibility(View.VISIBLE);
            String uploaded = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getHomeAssignment().getUploadedAt() / 1000);
            uploadedAtText.setText(uploaded);

            // The same lock as above: an uploaded file can then only be downloaded.
            if (task.getSignOff().isTrainerSignedOff() && signOffTrainerOnly) {
                homeAssignmentActions.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(SchooxUtils.translate("Download"));
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFile(task.getHomeAssignment().getFileUrl(), task.getHomeAssignment().getFileName());
                    }
                });
            } else {
                downloadButton.setVisibility(View.GONE);
                homeAssignmentActions.setVisibility(View.VISIBLE);
                deleteAssignmentLayout.setVisibility(View.VISIBLE);
                deleteAssignmentText.setText(SchooxUtils.translate("Delete"));
                deleteAssignmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id and the tag are both "deleteHomeAssignment", and the task is sent
                        // as data, so onDialogAction receives it back when OK is pressed.
                        new AlertDialogFragment.Builder()
                                .setId("deleteHomeAssignment")
                                .setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?"))
                                .setOkText(SchooxUtils.translate("OK"))
                                .setCancelText(SchooxUtils.translate("Cancel"))
                                .setData(task)
                                .build()
                                .show(getSupportFragmentManager(), "deleteHomeAssignment");
                    }
                });

                changeAssignmentLayout.setVisibility(View.VISIBLE);
                changeAssignmentText.setText(SchooxUtils.translate("Change"));
                changeAssignmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Change reuses the upload path. The old file stays in the task until
                        // uploadLiveData overwrites it with the new one.
                        pendingUploadAction = TAG_HOME_ASSIGNMENT;
                        if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainee.this, 4))
                            pickFile();
                        uploadProgress.setVisibility(View.VISIBLE);
                    }
                });

                downloadAssignmentLayout.setVisibility(View.VISIBLE);
                downloadAssignmentText.setText(SchooxUtils.translate("Download"));
                downloadAssignmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFile(task.getHomeAssignment().getFileUrl(), task.getHomeAssignment().getFileName());
                    }
                });
            }
        }
    }

    /**
     * Draws one of three states: a revised file with its download button, a placeholder when a
     * home assignment exists but no revision yet, or hidden when neither exists.
     */
    private void showRevisedAssignment() {
        revisedLayout.setVisibility(View.VISIBLE);
        revisedTitle.setText(SchooxUtils.translate("Revised Assignment"));

        String currentRevisedAssignment = task.getRevisedAssignment().getFileUrl();

        // The null check covers the URL only; the file name is shown as given.
        if (currentRevisedAssignment != null && !task.getRevisedAssignment().getFileUrl().equals("")) {
            revisedStatus.setText(task.getRevisedAssignment().getFileName());
            // A zero upload time hides the date line, but the formatted text is still set.
            revisedUploadedAtText.setVisibility(task.getRevisedAssignment().getUploadedAt() != 0 ? View.VISIBLE : View.GONE);
            String uploaded = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getRevisedAssignment().getUploadedAt() / 1000);
            revisedUploadedAtText.setText(uploaded);

            revisedDownloadButton.setVisibility(View.VISIBLE);
            revisedDownloadButton.setText(SchooxUtils.translate("Download"));
            revisedDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(task.getRevisedAssignment().getFileUrl(), task.getRevisedAssignment().getFileName());
                }
            });
        } else if (!task.getHomeAssignment().getFileUrl().equalsIgnoreCase("") && !task.getHomeAssignment().getFileName().equalsIgnoreCase("")) {
            revisedStatus.setText(SchooxUtils.translate("No file uploaded yet"));
            revisedUploadedAtText.setVisibility(View.GONE);
            revisedDownloadButton.setVisibility(View.GONE);
        } else
            revisedLayout.setVisibility(View.GONE);
    }

    /**
     * Shows an editable answer box with a save button, or a read-only box after the trainer's
     * sign-off in trainer-only mode.
     */
    private void showAnswer() {
        if (task.getOpenQuestion().isEnabled()) {
            answerLayout.setVisibility(View.VISIBLE);
            answerTitle.setText(SchooxUtils.translate("Your Answer"));
            answerInput.setHint(SchooxUtils.translate("Type your answer here"));

            answerInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // keep the parent from stealing the scroll while the answer is being touched
                    answerInput.getParent().requestDisallowInterceptTouchEvent(true);
                    // The action mask removes the pointer index bits, so ACTION_UP is matched even
                    // on multi-touch events.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        answerInput.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false lets the EditText handle the touch itself, so cursor
                    // placement and text selection keep working.
                    return false;
                }
            });

            answerInput.setText(task.getOpenQuestion().getAnswer());
            saveAnswerButton.setText(SchooxUtils.translate("Save"));
            saveAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer is written into the local task before the request, so the
                    // textLiveData observer and a later redraw see the new value even before the
                    // server replies.
                    final String answer = answerInput.getText().toString();
                    task.getOpenQuestion().setAnswer(answer);

                    viewModel.loadScores(currentUserId, memberId, jtId, task.getId(), task.getOpenQuestion().getAnswer(), jobTrainingType);
                }
            });

            // Read-only mode disables the box, replaces its background and layout params, and
            // removes the padding so it reads like plain text.
            if (task.getSignOff().isTrainerSignedOff() && signOffTrainerOnly) {
                answerInput.setEnabled(false);
                answerInput.setBackground(ContextCompat.getDrawable(this, R.drawable.edit_text_background_srt));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,    // Full width
                        LinearLayout.LayoutParams.WRAP_CONTENT     // Auto height based on text
                );
                answerInput.setLayoutParams(params);
                answerInput.setPadding(0, 0, 0, 0);
                // The answer must be non-null here; an empty answer is replaced by a note that no
                // answer is needed.
                answerInput.setText(task.getOpenQuestion().getAnswer().isEmpty() ? SchooxUtils.translate("No answer needed. Trainer has signed off") : task.getOpenQuestion().getAnswer());
                answerInput.setTextColor(ContextCompat.getColor(this, R.color.darkGray));
                saveAnswerButton.setVisibility(View.GONE);
            }

        } else
            answerLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the instructions file name with a download handler; the download button's visibility
     * is left as the layout defines it.
     */
    private void showInstructions() {
        if (task.getInstructions().isEnabled()) {
            instructionsLayout.setVisibility(View.VISIBLE);
            instructionsTitle.setText(SchooxUtils.translate("Instructions"));
            instructionsText.setText(task.getInstructions().getFileName());

            instructionsDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(task.getInstructions().getFileUrl(), task.getInstructions().getFileName());
                }
            });

        } else
            instructionsLayout.setVisibility(View.GONE);
    }

    /**
     * With a performance level set, shows its name. With no level but a score other than -1, it
     * hands off to showPerformanceScore, which then changes the title. With neither, it shows
     * "--".
     */
    private void showPerformance() {
        performanceLayout.setVisibility(View.VISIBLE);
        performanceTitle.setText(SchooxUtils.translate("Your performance"));

        if (!task.isEvaluated())
            performanceDetailLayout.setVisibility(View.GONE);
        else {
            String text = SchooxUtils.translate("Performance:");
            performanceDetailTitle.setText(text);

            if (task.getPerformanceId() != 0) {
                performanceDetailLayout.setVisibility(View.VISIBLE);
                performanceDetailValue.setText(task.getPerformanceName());
            } else if(task.getScore() != -1) {
                // This cross-call cannot loop: showPerformanceScore calls back only when the score
                // is -1, which is excluded here.
                showPerformanceScore();
            } else {
                performanceDetailLayout.setVisibility(View.VISIBLE);
                performanceDetailValue.setText("--");
            }
        }

        // Hides the whole block when neither sub-layout ended up visible, for example when the
        // task is not evaluated.
        if (performanceScoreLayout.getVisibility() == View.GONE && performanceDetailLayout.getVisibility() == View.GONE)
            performanceLayout.setVisibility(View.GONE);
    }

    /**
     * Pass/fail or unevaluated tasks show no score. A score other than -1 is shown as a
     * percentage, for example 85 becomes "85%".
     */
    private void showPerformanceScore() {
        performanceLayout.setVisibility(View.VISIBLE);
        performanceTitle.setText(SchooxUtils.translate("Your performance score"));

        if (task.isPassFail() || !task.isEvaluated())
            performanceScoreLayout.setVisibility(View.GONE);
        else {
            String text = SchooxUtils.translate("Performance Score:");
            performanceScoreTitle.setText(text);

            if (task.getScore() != -1) {
                performanceScoreLayout.setVisibility(View.VISIBLE);
                text = task.getScore() + "%";
                performanceScoreValue.setText(text);
            } else if(task.getPerformanceId() != 0) {
                // Reached only with score -1 and a level set, so showPerformance shows the level
                // and does not call back here.
                showPerformance();
            } else {
                performanceScoreLayout.setVisibility(View.VISIBLE);
                performanceScoreValue.setText("--");
            }
        }

        // Re-checks after a possible cross-call, so a visible detail line keeps the block shown.
        if (performanceScoreLayout.getVisibility() == View.GONE && performanceDetailLayout.getVisibility() == View.GONE)
            performanceLayout.setVisibility(View.GONE);
    }

    /**
     * The section is shown whenever the URL is not null; an empty URL still shows the file name
     * and the download button.
     */
    private void showEvaluationDocument() {
        evaluationLayout.setVisibility(View.VISIBLE);
        evaluationTitle.setText(SchooxUtils.translate("Evaluation Document"));

        if (task.getEvaluationDocument().getFileUrl() != null) {
            evaluationFileName.setText(task.getEvaluationDocument().getFileName());
            // A zero upload time hides the date line.
            evaluationUploadedAt.setVisibility(task.getEvaluationDocument().getUploadedAt() != 0 ? View.VISIBLE : View.GONE);
            String timeDate = SchooxUtils.translate("Uploaded at") + " "
                    + SchooxUtils.formatLogDate(task.getEvaluationDocument().getUploadedAt() / 1000);
            evaluationUploadedAt.setText(timeDate);

            evaluationDownloadButton.setVisibility(View.VISIBLE);
            evaluationDownloadButton.setText(SchooxUtils.translate("Download"));
            evaluationDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(task.getEvaluationDocument().getFileUrl(), task.getEvaluationDocument().getFileName());
                }
            });
        } else
            evaluationLayout.setVisibility(View.GONE);
    }

    /**
     * Shown only when the comment is enabled and has non-empty text; otherwise the layout stays
     * hidden.
     */
    private void showComment() {
        if (task.getComment().isEnabled()) {
            commentLayout.setVisibility(View.VISIBLE);
            commentTitle.setText(SchooxUtils.translate("Comment"));
            if (task.getComment().getText() != null && !task.getComment().getText().equals(""))
                commentText.setText(task.getComment().getText());
            else
                commentLayout.setVisibility(View.GONE);
        } else
            commentLayout.setVisibility(View.GONE);
    }

    /**
     * Empty URL and name values put showHomeAssignment back into the upload state; the trainee's
     * sign-off is withdrawn, and the old upload time is left in place.
     */
    public void clearHomeAssignment() {
        task.getHomeAssignment().setEnabled(true);
        task.getHomeAssignment().setFileUrl("");
        task.getHomeAssignment().setFileName("");
        task.getSignOff().setTraineeSignedOff(false);
    }

    /**
     * The upload time also becomes the trainee's sign-off date, which is what the header then
     * shows.
     */
    public void applyHomeAssignmentUpload(UploadedFile file) {
        task.getHomeAssignment().setEnabled(true);
        task.getHomeAssignment().setFileUrl(file.getFileUrl());
        task.getHomeAssignment().setFileName(file.getFileName());
        task.getHomeAssignment().setUploadedAt(file.getUploadedAt());
        task.getSignOff().setTraineeSignedOff(true);
        task.getSignOff().setTraineeSignOffDate(file.getUploadedAt());
    }

    /**
     * Copies the four sign-off fields from the reply and clears the admin flag, so
     * refreshTaskStatus falls through to the trainee's own sign-off branch.
     */
    public void applyTaskUpdate(TaskDetail taskDetail) {
        task.getSignOff().setTraineeSignedOff(taskDetail.isTraineeSignedOff());
        task.getSignOff().setTraineeSignOffDate(taskDetail.getTraineeSignOffDate());
        task.getSignOff().setTrainerSignedOff(taskDetail.isTrainerSignedOff());
        task.getSignOff().setTrainerSignOffDate(taskDetail.getTrainerSignOffDate());
        task.getSignOff().setTraineeSignedOffByAdmin(false);
    }

    @Override
    public void onDialogAction(String id, boolean positive, Serializable data) {
        // The local variable shadows the field and holds the task that the delete dialog carried
        // as its data.
        TrainingTask task = (TrainingTask) data;
        // Only a confirmed delete acts; it sends the task id and its home assignment id to
        // loadSchedule, and the reply arrives through statusLiveData.
        if (id.equals("deleteHomeAssignment") && positive)
            viewModel.loadSchedule(currentUserId, memberId, jtId, task.getId(), task.getHomeAssignmentId(), jobTrainingType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 2 is the picker request from pickFile.
        if (requestCode == 2) {

            Uri sharedFileUri = (intent != null && intent.getData() != null) ? intent.getData() : null;
            // A cancelled picker returns no data, so the spinner shown by the upload button is
            // hidden here.
            if (sharedFileUri == null) {
                hideUploadProgress();
                return;
            }

            final Uri selectedUri = sharedFileUri;

            // The picked URI is turned into a File by FileLoadTask, and upload continues in its
            // callback once the file is ready.
            MediaFileUtils.FileLoadTask fileTask = new MediaFileUtils.FileLoadTask(this, sharedFileUri, new MediaFileUtils.OnFileLoadedListener() {
                @Override
                public void onFileLoaded(final File file) {
                    if (file == null)
                        return;

                    // The extension is checked on the generated name, so an unsupported type is
                    // rejected before any upload starts.
                    String fileName = StringUtils.generateFileName(file.getName());
                    SchooxUtils.logDebug("mime:" + MediaFileUtils.getMimeType(Activity_JobTrainingTaskTrainee.this, selectedUri));
                    if (!MediaFileUtils.isAllowedExtension(FilenameUtils.getExtension(fileName))) {
                        SchooxUtils.showSnackbar(Activity_JobTrainingTaskTrainee.this, SchooxUtils.translate("File type not supported"));
                        return;
                    }

                    // This activity is the upload callback, so completion arrives in onCompleted.
                    UploadManager.getInstance().uploadFileWithTag(file, fileName, 0, false, false, Activity_JobTrainingTaskTrainee.this, null,"");

                }
            });

            fileTask.execute();
        }
    }

    public void hideUploadProgress() {
        uploadProgress.setVisibility(View.GONE);
    }

    /**
     * Writes the same keys that onCreate reads back, including pendingUploadAction, so an upload
     * in progress keeps its tag across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("jobTrainingTitle", jobTrainingTitle);
        outState.putSerializable("task", task);
        outState.putInt("jtId", jtId);
        outState.putLong("memberId", memberId);
        outState.putBoolean("signOffRequired", signOffRequired);
        outState.putBoolean("signOffTrainerOnlyRequired", signOffTrainerOnly);
        outState.putBoolean("hasReportingPermissions", hasReportingPermissions);
        outState.putInt("jtType", jobTrainingType);
        outState.putString("pendingUploadAction", pendingUploadAction);
    }

    /**
     * Runs when the signature dialog closes. The summary reload comes back through
     * detailsLiveData, which replaces the task and then sends the broadcast because the flag is
     * set.
     */
    @Override
    public void onWindowClosed() {
        waitingForSignOff = true;
        viewModel.refreshSummary(currentUserId, memberId, jtId, true, jobTrainingType);
    }

    private void broadcastOjtUpdate() {
        // LocalBroadcastManager delivers this only inside the app process; receivers register for
        // the "update-ojt" action.
        Intent intent = new Intent("update-ojt");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastOjtCourseStatusUpdate() {
        Intent intent = new Intent("update-ojt-course-status");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onProgress(ContentElementData data) {
        SchooxUtils.logDebug(data.toString());
    }

    /**
     * Forwards the uploaded element's image URL, title, rating as an int and date to
     * submitEnrollment, together with the upload tag saved when the picker was opened.
     */
    @Override
    public void onCompleted(ContentElementData data) {
        SchooxUtils.logDebug(data.toString());
        viewModel.submitEnrollment(currentUserId, jtId, memberId, task.getId(), data.getImageUrl(), data.getTitle(), data.getRating().intValue(), data.getDate(), "onTheJobTrainingHomeAssignment", pendingUploadAction);
    }

    @Override
    public void onStateChanged(ContentElementData data, TransferState state) {
        SchooxUtils.logDebug(state.name());
    }

    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4, used by the upload buttons, reopens the picker after the permission
        // is granted.
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickFile();
    }

    @Override
    public void onCanceled(ContentElementData data) {
        SchooxUtils.logDebug(data.toString());
    }
}
