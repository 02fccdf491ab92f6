/*
 * Runs the screen on which one training task is assessed. The screen reads a TrainingTask and its
 * settings from the launching intent or from saved state, binds each section of one layout through
 * its own bind method, and turns taps into view-model requests. Every binder reads the shared task
 * field and the previewMode flag: when task.getCompleted().isByTrainerByOther() is true or
 * previewMode is set, the sections show values without edit controls. Results come back through
 * LiveData observers, which copy the returned values into task, rebind only the affected section
 * and send a local "update-ojt" broadcast. A file upload passes through the picker, UploadManager,
 * upload callbacks matched by sort order and then the view model, and pendingUploadType carries
 * the kind of upload across those steps.
 */
package core.schoox.job_training_new;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentElementData;
import core.schoox.profile.ListSpinnerAdapter;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileNameUtils;
import core.schoox.utils.IntRangeInputFilter;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as its own dialog listener, upload callback, video-dialog close listener and file-list
 * listener, so every callback lands on this instance and works on the same task field the binders
 * read.
 */
public class Activity_JobTrainingTaskTrainer extends SchooxActivity implements AlertDialogFragment.OnDialogListener, UploadManager.UploadCallback, IntroVideoDialog.CloseListener, FileListAdapter.FileActionListener {

    private ImageView signOffIcon, resultIcon;
    private FrameLayout signOffButtonLayout;
    private LinearLayout descriptionLayout;
    private FileListAdapter supportDocsAdapter;
    private JobTrainingViewModel viewModel;
    private String jobTrainingTitle;
    /**
     * The one task being shown. Every binder reads it, and most callbacks write into it before
     * rebinding, so its fields are the screen's state. It is assigned in onCreate and replaced as
     * a whole only by the trainingDetailsData observer.
     */
    private TrainingTask task;
    private long userId;
    private int jtId;
    private long memberId;
    private int jtType;
    /**
     * The choices for the performance spinner, taken from the intent or from saved state.
     * bindPerformanceEditor finds the current selection by building an IdName from the task's
     * performance id and name and looking it up in this list.
     */
    private ArrayList<IdName> allPerformances;
    /**
     * previewMode defaults to true when the intent lacks it. actualTimeInvalid is written only by
     * saveActualTime and read by the sign-off and pass/fail gates. requiredTraineeSignOff decides
     * whether a missing trainee sign-off is announced in the trainee line.
     */
    private boolean hasReportingPermissions, previewMode, actualTimeInvalid, requiredTraineeSignOff;
    private RelativeLayout signOffLayout,
            homeAssignmentLayout,
            revisedAssignmentLayout,
            instructionsLayout,
            evaluationLayout,
            passFailLayout,
            traineeAnswerLayout,
            supportUploadForm,
            supportUploadPrompt;
    private LinearLayout trainingTimeLayout,
            revisedActionsLayout,
            revisedChangeLayout,
            revisedDownloadLayout,
            revisedDeleteLayout,
            supportingDocsLayout,
            signatureLayout,
            assessLayout, scoreLayout, scoreInputLayout, scoreResultLayout, performanceLayout, performanceEditor, performanceViewLayout, evaluationActionsLayout, downloadEvaluationLayout, changeEvaluationLayout, deleteEvaluationLayout, commentLayout, trainerTraineeLayout;
    private TextView homeAssignmentLabel,
            requiredLabel, actualTimeLabel, homeAssignmentFileText, homeAssignmentUploadedAtText, instructionsLabel, instructionsText, revisedTitleText, revisedFileNameText, revisedUploadedAtText,
            revisedChangeText, revisedDownloadText, revisedDeleteText,
            estimatedTimeText,
            signOffText, traineeAnswerText, supportingDocsLabel,
            titleText,
            traineeAnswerLabel,
            passFailStatusText, passButton, failButton, uploadSupportFileLabel, uploadProgressText, assessTitleText, scoreLabel, scoreResultLabel, scoreResultText, performanceLabel, performanceViewLabel, performanceViewText, cancelUploadButton, evaluationTitleLabel, evaluationFileNameText, evaluationUploadedAtText, downloadEvaluationText, changeEvaluationText, deleteEvaluationText, commentLabel, commentText, signedOffText, trainerNameText, traineeNameText, trainingTimeLabel, signatureTitleText, signatureStatusText, descriptionText, descriptionLabel;
    private EditText actualTimeInput, scoreInput, commentInput;
    private SeekBar scoreSeekBar;
    private Spinner performanceSpinner;
    private ProgressBar revisedProgress, evaluationProgress;
    private AppCompatTextView saveActualTimeButton,
            homeAssignmentDownloadButton,
            revisedUploadButton,
            revisedDownloadButton, signatureActionButton, resetSignatureButton, uploadSupportButton,
            instructionsDownloadButton, performanceSaveButton, downloadEvaluationButton, uploadEvaluationButton, saveCommentButton;
    /**
     * Records the uploads started from this screen. Each entry wraps the ContentElementData
     * returned by UploadManager and holds the upload kind as its title, and the upload callbacks
     * find their entry by comparing sort orders. The list starts empty on every creation and is
     * not written to saved state.
     */
    private ArrayList<TaskContentLink> uploadedDocuments;
    /**
     * Holds the upload kind set by the last upload, change or replace tap: saveEvaluationDocument,
     * saveRevisedHomeAssignment, saveSupportingDocument or changeSupportingDocument. It must be
     * set before the picker opens, because onFileLoaded stamps this value on the new upload. It is
     * also kept in saved state, so a picker result that arrives after recreation still carries the
     * right kind.
     */
    private String pendingUploadType;

    /**
     * Sends the local "update-ojt" broadcast. Every observer that applies a server result calls
     * this method, as do the signature reset and the video-dialog close, so any receiver
     * registered for that action in the process learns that the task changed.
     */
    private void broadcastTaskUpdate() {
        Intent i = new Intent("update-ojt");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Shows the assignment block only when the assignment is enabled. Both url and filename must
     * be non-null, because equalsIgnoreCase is called on them directly.
     */
    private void bindHomeAssignment() {
        if (task.getAssignment().isEnabled()) {
            homeAssignmentLayout.setVisibility(View.VISIBLE);
            homeAssignmentLabel.setText(SchooxUtils.translate("Home Assignment"));
            // The file counts as missing only when both url and filename are empty strings. If
            // either one is non-empty, the file row, the date and the Download button are shown.
            if (task.getAssignment().getUrl().equalsIgnoreCase("") && task.getAssignment().getFilename().equalsIgnoreCase("")) {
                homeAssignmentDownloadButton.setVisibility(View.GONE);
                homeAssignmentFileText.setVisibility(View.VISIBLE);
                homeAssignmentFileText.setText(SchooxUtils.translate("No file uploaded yet"));
                homeAssignmentUploadedAtText.setVisibility(View.GONE);
            } else {
                homeAssignmentFileText.setVisibility(View.VISIBLE);
                homeAssignmentFileText.setText(task.getAssignment().getFilename());
                homeAssignmentUploadedAtText.setVisibility(View.VISIBLE);
                // The stored timestamp is divided by 1000 before it goes to formatLogDate, so a
                // stored 5000 is passed as 5. Every date on this screen is scaled the same way.
                String date = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getAssignment().getTimestamp() / 1000);
                homeAssignmentUploadedAtText.setText(date);
                homeAssignmentDownloadButton.setVisibility(View.VISIBLE);
                homeAssignmentDownloadButton.setText(SchooxUtils.translate("Download"));
                homeAssignmentDownloadButton.setOnClickListener(v -> downloadFile(task.getAssignment().getUrl(), task.getAssignment().getFilename()));

                // The revised-assignment section is bound from this method only once a home
                // assignment file exists. refreshAllSections does not call it directly, but the
                // revised upload and revised delete observers rebind it themselves.
                bindRevisedAssignment();
            }
        } else {
            homeAssignmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the comment as plain text when the isByTrainerByOther flag is set or in preview. In
     * that case a null or empty comment hides the whole section. Otherwise it shows an editable
     * field that mirrors its text into the task and is saved only when Save is tapped.
     */
    private void bindComment() {
        if (task.getComment().isEnabled()) {
            commentLayout.setVisibility(View.VISIBLE);
            commentLabel.setText(SchooxUtils.translate("Comment"));
            if (task.getCompleted().isByTrainerByOther() || previewMode) {
                saveCommentButton.setVisibility(View.GONE);
                commentInput.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
                if (task.getComment().getData() != null && !task.getComment().getData().equals("")) {

                    commentText.setText(task.getComment().getData());
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
            } else {
                saveCommentButton.setVisibility(View.VISIBLE);
                commentInput.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.GONE);
                saveCommentButton.setText(SchooxUtils.translate("Save"));
                // Save starts disabled. The focus listener enables it on any focus change, whether
                // the field gains or loses focus, because hasFocus is not checked.
                saveCommentButton.setEnabled(false);
                commentInput.setHint(SchooxUtils.translate("Type your comment here"));
                commentInput.setOnFocusChangeListener((v, hasFocus) -> saveCommentButton.setEnabled(true));
                if (task.getComment().getData() != null) {
                    commentInput.setText(task.getComment().getData());
                }
                // The watcher is added after the stored text is put into the field, so that
                // initial text does not feed back into the task. After that, each edit is copied
                // into the task's comment at once. Typed text is therefore in task before Save is
                // tapped and is included when onSaveInstanceState stores the task.
                commentInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        task.getComment().setData(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }

            // Save hides the soft keyboard and copies the field into the task once more. It then
            // passes user, member, training, task id, comment text and type to
            // viewModel.loadNotes. The commentStatusData observer only broadcasts when the result
            // is non-null.
            saveCommentButton.setOnClickListener(view -> {
                InputMethodManager imm = (InputMethodManager) Activity_JobTrainingTaskTrainer.this.getSystemService(Activity_JobTrainingTaskTrainer.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                task.getComment().setData(commentInput.getText().toString());
                viewModel.loadNotes(userId, memberId, jtId, task.getId(), task.getComment().getData(), jtType);
            });
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows each name line only when its matching show flag is set, and hides the whole block when
     * neither flag is set.
     */
    private void bindTrainerTrainee() {
        if (task.getCompleted().isByTrainerShow() || task.getCompleted().isByStudentShow()) {
            trainerTraineeLayout.setVisibility(View.VISIBLE);

            if (task.getCompleted().isByTrainerShow()) {
                trainerNameText.setVisibility(View.VISIBLE);
                // The line shows the translated role, a colon and the info string from the
                // completion record.
                String text = SchooxUtils.translate("Trainer") + ": " + task.getCompleted().getByTrainerInfo();
                trainerNameText.setText(text);
            } else {
                trainerNameText.setVisibility(View.GONE);
            }
            if (task.getCompleted().isByStudentShow()) {
                traineeNameText.setVisibility(View.VISIBLE);
                String text = SchooxUtils.translate("Trainee") + ": " + task.getCompleted().getByStudentInfo();
                traineeNameText.setText(text);
            } else {
                traineeNameText.setVisibility(View.GONE);
            }
        } else {
            trainerTraineeLayout.setVisibility(View.GONE);

        }

    }

    /**
     * A null or empty description hides the block. Otherwise the text goes through
     * setHtmlTextOptional with its last argument set to true, so the description can carry markup.
     */
    private void bindDescription() {
        if (task.getDescription() != null && !task.getDescription().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionLabel.setText(SchooxUtils.translate("Description"));


            SchooxUtils.setHtmlTextOptional(descriptionText, task.getDescription(), true);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the assignment sections, a missing evaluation is marked by a null url, and
     * clearEvaluationDocument restores that state after a delete. In the read-only case an
     * existing file gets a plain Download button and a missing one hides the section. In edit mode
     * a missing file offers Upload, and an existing one offers Delete, Change and Download.
     */
    private void bindEvaluationDocument() {
        evaluationLayout.setVisibility(View.VISIBLE);
        evaluationProgress.setVisibility(View.GONE);
        evaluationTitleLabel.setText(SchooxUtils.translate("Evaluation Document"));

        if (task.getCompleted().isByTrainerByOther() || previewMode) {
            uploadEvaluationButton.setVisibility(View.GONE);
            downloadEvaluationButton.setVisibility(View.GONE);
            evaluationActionsLayout.setVisibility(View.GONE);
            if (task.getEvaluation().getUrl() != null) {
                evaluationFileNameText.setText(task.getEvaluation().getFilename());
                // The uploaded-at line is hidden when the timestamp is 0, but its text is still
                // filled in.
                evaluationUploadedAtText.setVisibility(task.getEvaluation().getTimestamp() != 0 ? View.VISIBLE : View.GONE);
                String date = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getEvaluation().getTimestamp() / 1000);
                evaluationUploadedAtText.setText(date);
                downloadEvaluationButton.setVisibility(View.VISIBLE);
                downloadEvaluationButton.setText(SchooxUtils.translate("Download"));
                // Backslashes are removed from both url and filename before the download, and
                // apostrophes are removed from the filename as well. For example, the filename
                // it\'s.pdf loses the apostrophe first and then the backslash, ending as its.pdf.
                downloadEvaluationButton.setOnClickListener(v -> downloadFile(task.getEvaluation().getUrl().replace("\\", ""), task.getEvaluation().getFilename().replace("'", "").replace("\\", "")));

            } else {
                evaluationLayout.setVisibility(View.GONE);
            }

        } else {
            if (task.getEvaluation().getUrl() == null) {
                evaluationFileNameText.setText(SchooxUtils.translate("No file uploaded yet"));
                evaluationUploadedAtText.setVisibility(View.GONE);
                uploadEvaluationButton.setVisibility(View.VISIBLE);
                uploadEvaluationButton.setText(SchooxUtils.translate("Upload"));
                // Records the upload kind first, then asks for permission with code 4. If
                // requestPermission returns true, the picker opens at once. Otherwise
                // onRequestPermissionsResult opens it after a grant for that same code. The
                // progress bar is shown at tap time and hidden again by hideUploadForm or by the
                // next rebind, which starts by hiding it.
                uploadEvaluationButton.setOnClickListener(v -> {
                    pendingUploadType = "saveEvaluationDocument";
                    if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainer.this, 4))
                        openFilePicker();
                    evaluationProgress.setVisibility(View.VISIBLE);
                });
                downloadEvaluationButton.setVisibility(View.GONE);

                evaluationActionsLayout.setVisibility(View.GONE);

            } else {
                uploadEvaluationButton.setVisibility(View.GONE);
                downloadEvaluationButton.setVisibility(View.GONE);

                evaluationFileNameText.setText(task.getEvaluation().getFilename());
                if (task.getEvaluation().getTimestamp() == 0) {
                    evaluationUploadedAtText.setVisibility(View.GONE);
                } else {
                    evaluationUploadedAtText.setVisibility(View.VISIBLE);
                    String date = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getEvaluation().getTimestamp() / 1000);
                    evaluationUploadedAtText.setText(date);
                }
                evaluationActionsLayout.setVisibility(View.VISIBLE);

                deleteEvaluationLayout.setVisibility(View.VISIBLE);
                deleteEvaluationText.setText(SchooxUtils.translate("Delete"));
                deleteEvaluationLayout.setOnClickListener(v -> {
                    // The dialog id deleteEvaluationDocument is matched in onDialogAction, which
                    // sends the delete only on a positive action. The task is attached as dialog
                    // data, but that handler reads the task field rather than the data.
                    AlertDialogFragment dialog = new AlertDialogFragment.Builder().setId("deleteEvaluationDocument").setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?")).setOkText(SchooxUtils.translate("OK")).setCancelText(SchooxUtils.translate("Cancel")).setData(task).build();
                    dialog.show(getSupportFragmentManager(), "deleteEvaluationDocument");
                });

                changeEvaluationLayout.setVisibility(View.VISIBLE);
                changeEvaluationText.setText(SchooxUtils.translate("Change"));
                changeEvaluationLayout.setOnClickListener(v -> {
                    pendingUploadType = "saveEvaluationDocument";
                    if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainer.this, 4))
                        openFilePicker();
                    evaluationProgress.setVisibility(View.VISIBLE);

                });


                downloadEvaluationLayout.setVisibility(View.VISIBLE);
                downloadEvaluationText.setText(SchooxUtils.translate("Download"));
                downloadEvaluationLayout.setOnClickListener(v -> downloadFile(task.getEvaluation().getUrl().replace("\\", ""), task.getEvaluation().getFilename().replace("'", "").replace("\\", "")));
            }
        }
    }

    /**
     * Builds two parts of the status: the trainee line in signedOffText, then the trainer area,
     * which is either a status text or a tappable sign-off toggle. refreshAllSections always runs
     * it first, and for pass/fail tasks bindPassFail then hides or rewrites some of these views.
     * The taskDetailData observer also rebinds it after a detail with code 1.
     */
    private void bindSignOffStatus() {
        titleText.setText(task.getStudentDoneTimestampText());

        // In the trainee line, the isByStudentShow flag gives the dated "by Admin" wording. A set
        // sign-off value shows its date only when the timestamp is non-zero. A missing sign-off is
        // announced only when requiredTraineeSignOff is true, and is hidden otherwise.
        if (task.getCompleted().isByStudentShow()) {
            signedOffText.setVisibility(View.VISIBLE);
            String message = SchooxUtils.translate("Trainee Signed Off ") + SchooxUtils.formatLogDate(task.getCompleted().getByStudentTimestamp() / 1000) + " - " + SchooxUtils.translate("by Admin");
            signedOffText.setText(message);
        } else {
            if (task.getCompleted().isByStudentValue()) {
                if (task.getCompleted().getByStudentTimestamp() != 0) {
                    signedOffText.setVisibility(View.VISIBLE);
                    String message = SchooxUtils.translate("Trainee Signed Off ") + SchooxUtils.formatLogDate(task.getCompleted().getByStudentTimestamp() / 1000);
                    signedOffText.setText(message);
                } else {
                    signedOffText.setVisibility(View.GONE);
                }

            } else {
                if (!requiredTraineeSignOff) {
                    signedOffText.setVisibility(View.GONE);
                } else {
                    signedOffText.setVisibility(View.VISIBLE);
                    signedOffText.setText(SchooxUtils.translate("Trainee hasn't Signed Off yet"));

                }
            }
        }


        // Read-only trainer area: the toggle is hidden, and the wording is picked by testing
        // isByTrainerShow, then the sign-off value, then isByTrainerByOther, in that order. A
        // trainer name that is non-null and not blank is worked into the message; otherwise a
        // generic wording is used.
        if (task.getCompleted().isByTrainerByOther() || previewMode) {
            signOffButtonLayout.setVisibility(View.GONE);

            if (task.getCompleted().isByTrainerShow()) {
                String message = SchooxUtils.translate("Trainer Signed Off") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("by Admin");
                signOffText.setText(message);
                signOffLayout.setVisibility(View.VISIBLE);
                signOffText.setTextColor(getResources().getColor(ColorIds.v));

            } else if (!task.getCompleted().isByTrainerValue()) {
                String message = task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty() ? task.getCompleted().getByTrainerName() + SchooxUtils.translate(" hasn't signed off yet") : SchooxUtils.translate("Trainer hasn't signed off yet");
                signOffText.setText(message);
                signOffLayout.setVisibility(View.VISIBLE);
                signOffText.setTextColor(getResources().getColor(ColorIds.h));

            } else if (!task.getCompleted().isByTrainerByOther()) {
                String message = task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty() ? task.getCompleted().getByTrainerName() + SchooxUtils.translate(" hasn't signed off yet") : SchooxUtils.translate("Trainer hasn't signed off yet");
                signOffText.setText(message);
                signOffLayout.setVisibility(View.VISIBLE);
                signOffText.setTextColor(getResources().getColor(ColorIds.h));
            } else {
                String message = task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty() ? SchooxUtils.translate("Signed by") + " " + task.getCompleted().getByTrainerName() + ",\n" + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("Completed") : SchooxUtils.translate("Signed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("Completed");
                signOffText.setText(message);
                // A signed entry whose timestamp is 0 hides the whole status row instead of
                // showing a date formatted from zero.
                signOffLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() != 0 ?  View.VISIBLE :  View.GONE);

                signOffText.setTextColor(getResources().getColor(ColorIds.v));
            }

        } else {

            // Editable trainer area: the icon follows the current sign-off value, and the text
            // shows either the completion line or the prompt to sign off. The result icon used by
            // the read-only pass/fail view is hidden.
            signOffButtonLayout.setVisibility(View.VISIBLE);
            if (task.getCompleted().isByTrainerValue()) {
                signOffIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.D4));

                String message = "";


                if (task.getCompleted().isByTrainerShow()) {
                    message = SchooxUtils.translate("Trainer Signed Off") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("by Admin");
                } else {

                    if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                        message += SchooxUtils.translate("Signed by ") + task.getCompleted().getByTrainerName() + ",\n";
                    } else message += " ";
                    message += SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("Completed");

                }
                signOffLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() != 0 ?  View.VISIBLE :  View.GONE);
                signOffText.setTextColor(getResources().getColor(ColorIds.v));
                signOffText.setText(message);

            } else {
                signOffIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.B4));

                signOffText.setText(SchooxUtils.translate("Check this to sign off"));
                signOffText.setTextColor(getResources().getColor(ColorIds.x));

            }
            resultIcon.setVisibility(View.GONE);


            // A tap toggles the sign-off: the boolean sent is the negation of the current value,
            // and the score argument is -1. When isTimeTrackSignOffBlock is set, signing needs
            // actualTimeInvalid to be false and a non-empty input field. An existing sign-off can
            // always be undone, because the current value short-circuits that check. For example,
            // after "2:75" has been saved, actualTimeInvalid is true and the snackbar appears
            // instead of a request.
            signOffButtonLayout.setOnClickListener(v -> {
                if (task.isTimeTrackSignOffBlock()) {
                    if ((!actualTimeInvalid && !actualTimeInput.getText().toString().isEmpty()) || task.getCompleted().isByTrainerValue()) {
                        viewModel.loadAssessments(userId, jtId, memberId, task.getId(), !task.getCompleted().isByTrainerValue(), -1, 0, jtType);
                    } else {
                        SchooxUtils.showSnackbar(this, "Please provide the actual time the employee needed to complete the task");
                    }
                } else {
                    viewModel.loadAssessments(userId, jtId, memberId, task.getId(), !task.getCompleted().isByTrainerValue(), -1, 0, jtType);
                }
            });


        }
    }

    /**
     * Shows the guideline file name and downloads it using the guideline path and name. This
     * method leaves the download button's visibility as it already is.
     */
    private void bindInstructions() {
        if (task.getGuidelines().isEnabled()) {
            instructionsLayout.setVisibility(View.VISIBLE);
            instructionsLabel.setText(SchooxUtils.translate("Instructions"));
            instructionsText.setText(task.getGuidelines().getFileName());
            instructionsDownloadButton.setOnClickListener(v -> downloadFile(task.getGuidelines().getFilePath(), task.getGuidelines().getFileName()));
        } else {
            instructionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the submitted open-question text, or a placeholder when it is null or empty. The
     * section is hidden when the open question is disabled.
     */
    private void bindTraineeAnswer() {
        if (task.getOpenQuestion().isEnabled()) {
            traineeAnswerLayout.setVisibility(View.VISIBLE);
            String label = SchooxUtils.translate("Trainee's Answer");
            traineeAnswerLabel.setText(label);
            if (task.getOpenQuestion().getText() != null && !task.getOpenQuestion().getText().equals("")) {
                traineeAnswerText.setText(task.getOpenQuestion().getText());
            } else {
                traineeAnswerText.setText(SchooxUtils.translate("No answer submitted yet"));
            }

        } else {
            traineeAnswerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pass/fail tasks keep the outcome in the score: 100 is pass, 0 is fail and -1 is no result,
     * which is how applyTrainerSignOff sets it. In edit mode both buttons are shown, with
     * backgrounds picked by that score. In the read-only case the buttons are hidden, and the
     * outcome goes into the sign-off text together with a result icon.
     */
    private void bindPassFail() {
        if (!task.getCompleted().isByTrainerByOther() && !previewMode) {
            signOffLayout.setVisibility(View.GONE);
            signOffButtonLayout.setVisibility(View.GONE);
            passFailLayout.setVisibility(View.VISIBLE);
            passButton.setText(SchooxUtils.translate("Pass"));
            failButton.setText(SchooxUtils.translate("Fail"));

            // Both backgrounds start at 0, and one of the three score branches below always
            // assigns them before they are applied.
            int passBackground = 0, failBackground = 0;
            String passFailMessage = "";

            if (task.getScoreValue() == 100) {
                passBackground = DrawableIds.o7;
                failBackground = DrawableIds.m7;
                passFailStatusText.setTextColor(ContextCompat.getColor(Activity_JobTrainingTaskTrainer.this, ColorIds.v));
                if (task.getCompleted().isByTrainerShow()) {
                    passFailMessage = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("by Admin");

                } else {
                    if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                        passFailMessage = SchooxUtils.translate("Passed by") + " " + task.getCompleted().getByTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);

                    } else {
                        passFailMessage = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);

                    }
                }
                // The dated status is hidden while the trainer timestamp is still 0.
                passFailStatusText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);


            } else if (task.getScoreValue() == 0) {
                passBackground = DrawableIds.m7;
                failBackground = DrawableIds.p7;
                passFailStatusText.setTextColor(ContextCompat.getColor(Activity_JobTrainingTaskTrainer.this, ColorIds.n));

                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    passFailMessage = SchooxUtils.translate("Failed by") + " " + task.getCompleted().getByTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    passFailMessage = SchooxUtils.translate("Failed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);

                }
                passFailStatusText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);

            } else {
                // Any score other than 0 or 100, including -1, gives both buttons the same
                // background and a prompt to choose. This branch leaves the status text's
                // visibility unchanged.
                passBackground = DrawableIds.m7;
                failBackground = DrawableIds.m7;
                passFailMessage = SchooxUtils.translate("Choose to complete");
                passFailStatusText.setTextColor(ContextCompat.getColor(Activity_JobTrainingTaskTrainer.this, ColorIds.g));

            }

            // Pass sends score 100. From no result (-1) or an existing pass (100), the boolean
            // sent is the negated sign-off value, so tapping Pass on a passed and signed task
            // sends false. From a fail (0), the current value is sent unchanged, which switches
            // the outcome without toggling the sign-off. For example, score 0 with value true
            // sends true and 100. Any other score sends nothing. The same actual-time gate as the
            // sign-off toggle applies first.
            passButton.setOnClickListener(v -> {
                if (task.isTimeTrackSignOffBlock()) {
                    if ((!actualTimeInvalid && !actualTimeInput.getText().toString().isEmpty()) || task.getCompleted().isByTrainerValue()) {
                        if (task.getScoreValue() != 100 && task.getScoreValue() != -1) {
                            if (task.getScoreValue() == 0) {
                                viewModel.loadAssessments(userId, jtId, memberId, task.getId(), task.getCompleted().isByTrainerValue(), 100, 0, jtType);

                            }
                        } else {
                            viewModel.loadAssessments(userId, jtId, memberId, task.getId(), !task.getCompleted().isByTrainerValue(), 100, 0, jtType);

                        }
                    } else {
                        SchooxUtils.showSnackbar(this, "Please provide the actual time the employee needed to complete the task");
                    }
                } else {
                    if (task.getScoreValue() != 100 && task.getScoreValue() != -1) {
                        if (task.getScoreValue() == 0) {
                            viewModel.loadAssessments(userId, jtId, memberId, task.getId(), task.getCompleted().isByTrainerValue(), 100, 0, jtType);

                        }
                    } else {
                        viewModel.loadAssessments(userId, jtId, memberId, task.getId(), !task.getCompleted().isByTrainerValue(), 100, 0, jtType);

                    }
                }
            });
            // Fail mirrors Pass with score 0. From -1 or 0, the negated sign-off value is sent.
            // From 100, the current value is sent with score 0. Any other score sends nothing.
            failButton.setOnClickListener(v -> {

                if (task.isTimeTrackSignOffBlock()) {
                    if ((!actualTimeInvalid && !actualTimeInput.getText().toString().isEmpty()) || task.getCompleted().isByTrainerValue()) {
                        if (task.getScoreValue() != 0 && task.getScoreValue() != -1) {
                            if (task.getScoreValue() == 100) {
                                viewModel.loadAssessments(userId, jtId, memberId, task.getId(), task.getCompleted().isByTrainerValue(), 0, 0, jtType);

                            }
                        } else {
                            viewModel.loadAssessments(userId, jtId, memberId, task.getId(), !task.getCompleted().isByTrainerValue(), 0, 0, jtType);

                        }
                    } else {
                        SchooxUtils.showSnackbar(this, "Please provide the actual time the employee needed to complete the task");

                    }
                } else {
                    if (task.getScoreValue() != 0 && task.getScoreValue() != -1) {
                        if (task.getScoreValue() == 100) {
                            viewModel.loadAssessments(userId, jtId, memberId, task.getId(), task.getCompleted().isByTrainerValue(), 0, 0, jtType);

                        }
                    } else {
                        viewModel.loadAssessments(userId, jtId, memberId, task.getId(), !task.getCompleted().isByTrainerValue(), 0, 0, jtType);

                    }
                }
            });

            // The backgrounds and message are applied only after the listeners are set, using the
            // values picked by the score branches above.
            passButton.setBackground(ContextCompat.getDrawable(Activity_JobTrainingTaskTrainer.this, passBackground));
            failButton.setBackground(ContextCompat.getDrawable(Activity_JobTrainingTaskTrainer.this, failBackground));
            passFailStatusText.setText(passFailMessage);


        } else {
            // Read-only outcome: isByTrainerShow takes precedence and always produces the
            // passed-by-Admin wording, whatever the score. After that come score 100, score 0, and
            // otherwise the not-signed-off wording. Each branch fills message, which is written to
            // signOffText at the end.
            String message;
            resultIcon.setVisibility(View.VISIBLE);
            passFailLayout.setVisibility(View.GONE);
            if (task.getCompleted().isByTrainerShow()) {
                message = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000) + " - " + SchooxUtils.translate("by Admin");
                signOffText.setTextColor(getResources().getColor(ColorIds.v));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.n6));

            } else if (task.getScoreValue() == 100) {
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    message = SchooxUtils.translate("Passed by") + " " + task.getCompleted().getByTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    message = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);

                }
                signOffText.setTextColor(getResources().getColor(ColorIds.v));
                // The row and the result icon are both hidden while the trainer timestamp is 0, so
                // an undated pass shows nothing.
                signOffLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.n6));
                resultIcon.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);

            } else if (task.getScoreValue() == 0) {
                passFailStatusText.setTextColor(getResources().getColor(ColorIds.N));

                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    message = SchooxUtils.translate("Failed by") + " " + task.getCompleted().getByTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    message = SchooxUtils.translate("Failed") + " " + SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);

                }
                signOffText.setText(message);

                signOffLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);

                signOffText.setTextColor(getResources().getColor(ColorIds.N));
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.N1));
                resultIcon.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.GONE : View.VISIBLE);

            } else {
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    message = task.getCompleted().getByTrainerName() + SchooxUtils.translate(" hasn't signed off yet");
                } else {
                    message = SchooxUtils.translate("Trainer hasn't signed off yet");
                }
                signOffText.setTextColor(getResources().getColor(ColorIds.h));
                resultIcon.setVisibility(View.GONE);


            }
            signOffText.setText(message);
        }
    }

    /**
     * Shows the performance-level part of the assess block and hides the numeric score part. The
     * read-only case shows the chosen performance name, or "--" when the id is 0. Edit mode fills
     * a spinner from allPerformances and saves the selected id through viewModel.loadAttendance.
     */
    private void bindPerformanceEditor() {

        assessLayout.setVisibility(View.VISIBLE);
        scoreLayout.setVisibility(View.GONE);
        performanceLayout.setVisibility(View.VISIBLE);
        assessTitleText.setText(SchooxUtils.translate("Assess Performance"));
        if (task.getCompleted().isByTrainerByOther() || previewMode) {
            performanceEditor.setVisibility(View.GONE);
            performanceViewLayout.setVisibility(View.VISIBLE);

            performanceViewLabel.setText(SchooxUtils.translate("Performance:"));
            performanceViewText.setText(task.getPerformanceId() != 0 ? task.getPerformanceName() : "--");
            performanceSaveButton.setVisibility(View.GONE);

        } else {

            performanceEditor.setVisibility(View.VISIBLE);
            performanceViewLayout.setVisibility(View.GONE);
            performanceLabel.setText(SchooxUtils.translate("Performance:"));

            ListSpinnerAdapter adapter = new ListSpinnerAdapter(allPerformances, this);
            performanceSpinner.setAdapter(adapter);
            // indexOf relies on IdName equality with an IdName built from the task's id and name.
            // When nothing matches, it returns -1, and that value is passed on to setSelection.
            int idx = allPerformances.indexOf(new IdName(task.getPerformanceId(), task.getPerformanceName()));
            performanceSpinner.setSelection(idx);
            // Each selection is written straight into the task, so Save always sends the spinner's
            // current id. A Spinner also reports its initial selection once it is laid out, which
            // writes the same entry back into the task.
            performanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    IdName idname = allPerformances.get(i);
                    task.setPerformanceName(idname.getName());
                    task.setPerformanceId(idname.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            performanceSaveButton.setVisibility(View.VISIBLE);
            performanceSaveButton.setText(SchooxUtils.translate("Save"));
            performanceSaveButton.setOnClickListener(v -> {
                viewModel.loadAttendance(userId, jtId, memberId, task.getId(), task.getPerformanceId(), jtType);

            });

        }

        // A task with no performance level but a stored score also shows that score as a
        // percentage; a stored 80 appears as "80%".
        if (task.getPerformanceId() == 0 && task.getScoreValue() != -1) {
            scoreResultLayout.setVisibility(View.VISIBLE);
            scoreResultLabel.setText(SchooxUtils.translate("Performance Score:"));
            scoreResultText.setText(task.getScoreValue() + "%");
        }
    }

    /**
     * Binds the revised-assignment section from the task's revised record. In the read-only case
     * it shows only an existing file or a placeholder. In edit mode it offers Upload when no file
     * exists, and Delete, Change and Download when one does.
     */
    private void bindRevisedAssignment() {


        revisedAssignmentLayout.setVisibility(View.VISIBLE);
        revisedProgress.setVisibility(View.GONE);
        revisedTitleText.setText(SchooxUtils.translate("Revised Assignment"));

        if (task.getCompleted().isByTrainerByOther() || previewMode) {

            // Read-only: a file needs both url and filename to be non-empty before it can be
            // downloaded. With no file, the "No file uploaded yet" row appears only when the
            // trainer sign-off value is set; otherwise the section is hidden.
            if (!task.getRevised().getUrl().equalsIgnoreCase("") && !task.getRevised().getFilename().equalsIgnoreCase("")) {
                revisedUploadButton.setVisibility(View.GONE);
                revisedActionsLayout.setVisibility(View.GONE);
                revisedFileNameText.setText(task.getRevised().getFilename());
                revisedUploadedAtText.setVisibility(task.getRevised().getTimestamp() != 0 ? View.VISIBLE : View.GONE);
                String date = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getRevised().getTimestamp() / 1000);
                revisedUploadedAtText.setText(date);
                revisedDownloadButton.setVisibility(View.VISIBLE);
                revisedDownloadButton.setText(SchooxUtils.translate("Download"));
                revisedDownloadButton.setOnClickListener(v -> downloadFile(task.getRevised().getUrl(), task.getRevised().getFilename()));

            } else if (task.getCompleted().isByTrainerValue()) {
                revisedFileNameText.setText(SchooxUtils.translate("No file uploaded yet"));
                revisedActionsLayout.setVisibility(View.GONE);
                revisedUploadButton.setVisibility(View.GONE);
                revisedDownloadButton.setVisibility(View.GONE);
                revisedUploadedAtText.setVisibility(View.GONE);
            } else {
                revisedAssignmentLayout.setVisibility(View.GONE);

            }

        } else {

            // Edit mode treats the file as missing only when both fields are empty. In that case
            // Upload is offered if the revised record is enabled, and the section is hidden if it
            // is not. clearRevisedAssignment sets enabled to true, so after a delete the Upload
            // button comes back.
            if (task.getRevised().getUrl().equalsIgnoreCase("") && task.getRevised().getFilename().equalsIgnoreCase("")) {
                revisedFileNameText.setText(SchooxUtils.translate("No file uploaded yet"));
                revisedUploadedAtText.setVisibility(View.GONE);
                if (task.getRevised().isEnabled()) {
                    revisedUploadButton.setVisibility(View.VISIBLE);
                    revisedUploadButton.setText(SchooxUtils.translate("Upload"));
                    revisedUploadButton.setOnClickListener(v -> {
                        pendingUploadType = "saveRevisedHomeAssignment";
                        if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainer.this, 4))
                            openFilePicker();
                        revisedProgress.setVisibility(View.VISIBLE);
                    });
                    revisedActionsLayout.setVisibility(View.GONE);
                    revisedDownloadButton.setVisibility(View.GONE);
                } else {
                    revisedAssignmentLayout.setVisibility(View.GONE);

                }
            } else {
                revisedUploadButton.setVisibility(View.GONE);
                revisedDownloadButton.setVisibility(View.GONE);
                revisedFileNameText.setText(task.getRevised().getFilename());
                String date = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getRevised().getTimestamp() / 1000);
                revisedUploadedAtText.setText(date);
                revisedUploadedAtText.setVisibility(View.VISIBLE);
                revisedActionsLayout.setVisibility(View.VISIBLE);

                revisedDeleteLayout.setVisibility(View.VISIBLE);
                revisedDeleteText.setText(SchooxUtils.translate("Delete"));
                revisedDeleteLayout.setOnClickListener(v -> {
                    AlertDialogFragment dialog = new AlertDialogFragment.Builder().setId("deleteRevised").setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?")).setOkText(SchooxUtils.translate("OK")).setCancelText(SchooxUtils.translate("Cancel")).setData(task).build();
                    dialog.show(getSupportFragmentManager(), "deleteRevised");

                });


                // Change is offered only while the original home assignment still has both url and
                // filename, tested with nullIfEmpty. Delete and Download are offered for every
                // existing revised file.
                if (SchooxUtils.nullIfEmpty(task.getAssignment().getUrl()) != null && SchooxUtils.nullIfEmpty(task.getAssignment().getFilename()) != null) {
                    revisedChangeLayout.setVisibility(View.VISIBLE);
                    revisedChangeText.setText(SchooxUtils.translate("Change"));
                    revisedChangeLayout.setOnClickListener(v -> {
                        pendingUploadType = "saveRevisedHomeAssignment";
                        if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainer.this, 4))
                            openFilePicker();
                        revisedProgress.setVisibility(View.VISIBLE);
                    });
                } else {
                    revisedChangeLayout.setVisibility(View.GONE);
                }


                revisedDownloadLayout.setVisibility(View.VISIBLE);
                revisedDownloadText.setText(SchooxUtils.translate("Download"));
                revisedDownloadLayout.setOnClickListener(v -> downloadFile(task.getRevised().getUrl().replace("\\", ""), task.getRevised().getFilename().replace("'", "").replace("\\", "")));

            }

        }


    }

    /**
     * Numeric-score variant of the assess block, used by refreshAllSections when isScoreEnabled is
     * true. In the read-only case, a score of -1 with a performance id set falls back to the
     * read-only view of bindPerformanceEditor; otherwise the score or "--" is shown. In edit mode
     * the seek bar and the text field both show the task's score.
     */
    private void bindPerformanceViewer() {
        assessLayout.setVisibility(View.VISIBLE);
        performanceLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);
        assessTitleText.setText(SchooxUtils.translate("Assess Performance"));
        if (task.getCompleted().isByTrainerByOther() || previewMode) {
            scoreInputLayout.setVisibility(View.GONE);
            scoreResultLayout.setVisibility(View.VISIBLE);
            if (task.getScoreValue() != -1) {
                String label = SchooxUtils.translate("Performance Score:");
                scoreResultLabel.setText(label);
                String value = task.getScoreValue() + "%";
                scoreResultText.setText(value);
            } else {
                if (task.getPerformanceId() != 0) {
                    scoreLayout.setVisibility(View.GONE);
                    // bindPerformanceEditor shows the performance layout and hides the score
                    // layout itself, so this call replaces the score view with the performance
                    // name.
                    bindPerformanceEditor();
                } else {
                    String label = SchooxUtils.translate("Performance Score:");
                    scoreResultLabel.setText(label);
                    scoreResultText.setText("--");
                }
            }
            performanceSaveButton.setVisibility(View.GONE);

        } else {
            scoreInputLayout.setVisibility(View.VISIBLE);
            scoreResultLayout.setVisibility(View.GONE);
            String label = SchooxUtils.translate("Performance Score:");
            scoreLabel.setText(label);

            // Progress and text are filled in before the watcher and the seek listener are
            // attached below, so loading them from the task does not write back into the task.
            scoreSeekBar.setMax(100);
            if (task.getScoreValue() != -1) {
                scoreSeekBar.setProgress(task.getScoreValue());
                scoreInput.setText(String.valueOf(task.getScoreValue()));
            } else {

                // With no score but a performance id set, the performance name is shown above the
                // empty score controls, and the bar and field keep whatever they held.
                if (task.getPerformanceId() != 0) {
                    performanceViewLayout.setVisibility(View.VISIBLE);
                    performanceViewLabel.setText(SchooxUtils.translate("Performance:"));
                    performanceViewText.setText(task.getPerformanceName());

                } else {
                    scoreSeekBar.setProgress(0);
                    scoreInput.setText("");
                }

            }
            // The input filter is given the bounds 0 and 100, which match the seek bar maximum set
            // above.
            scoreInput.setFilters(new InputFilter[]{new IntRangeInputFilter("0", "100")});
            scoreInput.addTextChangedListener(scoreTextWatcher);
            scoreSeekBar.setOnSeekBarChangeListener(seekBarListener);


            performanceSaveButton.setVisibility(View.VISIBLE);
            performanceSaveButton.setText(SchooxUtils.translate("Save"));
            // Save sends String.valueOf of the current score. An empty field, which the watcher
            // maps to -1, is therefore sent as "-1".
            performanceSaveButton.setOnClickListener(v -> {
                viewModel.loadMaterials(userId, jtId, memberId, task.getId(), String.valueOf(task.getScoreValue()), jtType);

            });
        }
    }

    /**
     * Handles three signature cases. With no file and group training, it offers Sign. With no file
     * outside group training, the section is hidden. With a file, it offers View, plus Reset in
     * edit mode. A null signature record also hides the section.
     */
    private void bindSignature() {
        if (task.getSignature() != null && task.getSignature().isEnabled()) {

            signatureLayout.setVisibility(View.VISIBLE);

            signatureTitleText.setText(SchooxUtils.translate("Signature"));

            if (task.getSignature().getFile().isEmpty() && task.getSignature().isGroupTraining()) {
                String message = SchooxUtils.translate("Trainee has not signed yet:");
                resetSignatureButton.setVisibility(View.GONE);
                signatureStatusText.setText(message);
                signatureActionButton.setText(SchooxUtils.translate("Sign"));
                // Sign opens the signature page URL in IntroVideoDialog, with this activity as the
                // close listener. onWindowClosed then asks for a refreshed summary, and the
                // trainingDetailsData observer rebinds this section from the refreshed task.
                signatureActionButton.setOnClickListener(v -> {
                    showDialogFragment(IntroVideoDialog.newInstanceWithListener(task.getSignature().getSignatureViewUrl(), SchooxUtils.translate("Sign"), true, Activity_JobTrainingTaskTrainer.this));
                });
            } else if (task.getSignature().getFile().isEmpty() && !task.getSignature().isGroupTraining()) {
                signatureLayout.setVisibility(View.GONE);

            } else {
                signatureActionButton.setText(SchooxUtils.translate("View"));
                if (task.getCompleted().isByTrainerByOther() || previewMode) {
                    resetSignatureButton.setVisibility(View.GONE);
                    String message = SchooxUtils.translate("Trainee has signed:");
                    signatureStatusText.setText(message);

                } else {
                    String message = SchooxUtils.translate("Check trainee’s signature. If you reset signature the task will remain unsigned by trainee.");
                    signatureStatusText.setText(message);
                    resetSignatureButton.setVisibility(View.VISIBLE);
                    resetSignatureButton.setText(SchooxUtils.translate("Reset"));
                    resetSignatureButton.setOnClickListener(v -> {
                        // Reset sends SaveSignatureTask with an empty string as the signature. On
                        // success it refreshes the summary and broadcasts; on error it shows a
                        // network error. The callbacks disable the button in onStarted and enable
                        // it again in onFinished.
                        JobTrainingResponseParser.SaveSignatureTask request = new JobTrainingResponseParser.SaveSignatureTask(userId, jtId, task.getId(), memberId, jtType, "", new ApiClient.RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                viewModel.refreshSummary(userId, memberId, jtId, false, jtType);
                                broadcastTaskUpdate();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                            }

                            @Override
                            public void onStarted() {
                                resetSignatureButton.setEnabled(false);
                            }

                            @Override
                            public void onFinished() {
                                resetSignatureButton.setEnabled(true);
                            }
                        });
                        request.execute();
                    });

                }
                signatureActionButton.setText(SchooxUtils.translate("View"));
                // View opens a PhotoPageFragment with the signature file URL and background set to
                // true, added through a fragment transaction under ViewIds.r8.
                signatureActionButton.setOnClickListener(v -> {
                    PhotoPageFragment f = new PhotoPageFragment();
                    Bundle b = new Bundle();
                    b.putString("url", task.getSignature().getFile());
                    b.putBoolean("background", true);
                    f.setArguments(b);
                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(ViewIds.r8, f);
                    transaction.commit();
                });
            }

        } else {
            signatureLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Always starts by hiding the upload form, and always ends by handing the task's list to the
     * adapter. In the read-only case there are no upload controls, and an empty list hides the
     * section. In edit mode the prompt is shown, and its "Upload new support file" label appears
     * only while the list is empty.
     */
    private void bindSupportingDocuments() {
        supportingDocsLayout.setVisibility(View.VISIBLE);
        supportUploadForm.setVisibility(View.GONE);
        supportingDocsLabel.setText(SchooxUtils.translate("Supporting Documents"));
        if (task.getCompleted().isByTrainerByOther() || previewMode) {

            supportUploadPrompt.setVisibility(View.GONE);

            if (task.getSupportingDocuments().isEmpty()) {
                supportingDocsLayout.setVisibility(View.GONE);
            } else {
                supportingDocsLayout.setVisibility(View.VISIBLE);
            }

        } else {
            supportUploadPrompt.setVisibility(View.VISIBLE);
            uploadSupportFileLabel.setText(SchooxUtils.translate("Upload new support file"));
            uploadSupportFileLabel.setVisibility(task.getSupportingDocuments().isEmpty() ? View.VISIBLE : View.GONE);
            cancelUploadButton.setText(SchooxUtils.translate("Cancel"));
            // Cancel reads the ContentElementData that onFileLoaded put in the button's tag for
            // the latest supporting-document upload. It cancels that transfer by sort order and
            // removes the matching entry from uploadedDocuments, stopping at the first match.
            cancelUploadButton.setOnClickListener(v -> {
                ContentElementData content = (ContentElementData) cancelUploadButton.getTag();
                for (int i = 0; i < uploadedDocuments.size(); i++) {

                    if (content.getSortOrder() == uploadedDocuments.get(i).getContent().getSortOrder()) {
                        UploadManager.getInstance().cancelTransfer(content.getSortOrder());
                        uploadedDocuments.remove(i);
                        break;
                    }
                }

            });
            uploadSupportButton.setText(SchooxUtils.translate("Upload"));

            // Upload swaps the prompt for the progress form as soon as it is tapped. onCanceled,
            // an unsupported file type or an empty picker result swap them back.
            uploadSupportButton.setOnClickListener(v -> {
                pendingUploadType = "saveSupportingDocument";
                if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainer.this, 4))
                    openFilePicker();
                supportUploadForm.setVisibility(View.VISIBLE);
                supportUploadPrompt.setVisibility(View.GONE);
            });

        }

        supportDocsAdapter.setFiles(task.getSupportingDocuments());
    }

    /**
     * The estimate is shown unless it is null or exactly "00:00". The actual-time row exists only
     * when actual-time tracking is enabled. The read-only case shows the stored value or "-", and
     * edit mode fills in the input and saves it through saveActualTime.
     */
    private void bindTrainingTime() {


        trainingTimeLabel.setText(SchooxUtils.translate("Training Time"));

        if (task.getTrainingHours() != null && !task.getTrainingHours().equalsIgnoreCase("00:00")) {
            estimatedTimeText.setVisibility(View.VISIBLE);
            String text = SchooxUtils.translate("Estimated Time Required") + ": " + task.getTrainingHours() + " (" + SchooxUtils.translate("Hours") + ":" + SchooxUtils.translate("Minutes") + ")";
            estimatedTimeText.setText(text);
        } else {
            estimatedTimeText.setVisibility(View.GONE);
        }

        if (task.getActualTime().isEnabled()) {
            trainingTimeLayout.setVisibility(View.VISIBLE);

            if (previewMode || task.getCompleted().isByTrainerByOther()) {
                String text = SchooxUtils.translate("Actual Time Spent") + ": " + (task.getActualTime().getTrackingTrainingHours() != null ? task.getActualTime().getTrackingTrainingHours() + " (" + SchooxUtils.translate("Hours") + ":" + SchooxUtils.translate("Minutes") + ")" : "-");


                actualTimeLabel.setText(text);
                requiredLabel.setVisibility(View.GONE);
                actualTimeInput.setVisibility(View.GONE);
                saveActualTimeButton.setVisibility(View.GONE);
            } else {
                String text = "(" + SchooxUtils.translate("Required") + ")";
                requiredLabel.setText(text);
                actualTimeLabel.setText(SchooxUtils.translate("Actual Time Spent"));
                actualTimeInput.setText(task.getActualTime().getTrackingTrainingHours() != null ? task.getActualTime().getTrackingTrainingHours() : "");
                actualTimeInput.setEnabled(true);

                saveActualTimeButton.setVisibility(View.VISIBLE);
                saveActualTimeButton.setText(SchooxUtils.translate("Save"));
                saveActualTimeButton.setOnClickListener(v -> saveActualTime());
            }
        } else {
            trainingTimeLayout.setVisibility(View.GONE);
        }

        // When both the estimate and the actual-time row end up hidden, the view ViewIds.QF is
        // hidden as well. Nothing in this method shows it again.
        if (trainingTimeLayout.getVisibility() == View.GONE && estimatedTimeText.getVisibility() == View.GONE) {
            findViewById(ViewIds.QF).setVisibility(View.GONE);
        }

    }

    /**
     * -1 means no replacement is pending. onChangeRequested sets it to the list position, and
     * addOrReplaceSupportDocument uses that position and then resets it to -1.
     */
    private int pendingSupportIndex = -1;
    /**
     * Id of the supporting document being replaced. The uploadRequestData observer passes it to
     * loadDetails for changeSupportingDocument uploads.
     */
    private long pendingSupportDocId;
    /**
     * Copies the bar position into the task's score and into the text field. The text watcher is
     * detached during setText, so its afterTextChanged does not run for this programmatic change.
     * fromUser is not checked, so programmatic setProgress calls also reach this method.
     */
    final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            task.setScoreValue(progress);
            scoreInput.removeTextChangedListener(scoreTextWatcher);
            scoreInput.setText(String.valueOf(progress));
            scoreInput.addTextChangedListener(scoreTextWatcher);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Parses the field into the score, with empty text meaning -1. Typing "85" sets the score to
     * 85 and moves the bar to 85; clearing the field sets -1 and moves the bar to 0. The seek
     * listener is removed around setProgress, so the bar does not rewrite the text while the user
     * types.
     */
    final TextWatcher scoreTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = s.toString();
            int score = Integer.valueOf(TextUtils.isEmpty(number) ? "-1" : number);
            task.setScoreValue(score);
            scoreSeekBar.setOnSeekBarChangeListener(null);
            scoreSeekBar.setProgress(score == -1 ? 0 : score);
            scoreSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    };

    /**
     * Looks up every view by its generated id and builds the supporting-documents list. It must
     * run after task, hasReportingPermissions and previewMode are set, because the adapter is
     * created with them, and before any bind method, because the binders use these fields.
     */
    private void findViews() {

        titleText = findViewById(ViewIds.BO);
        signOffLayout = findViewById(ViewIds.AF);
        signOffText = findViewById(ViewIds.rO);
        signedOffText = findViewById(ViewIds.qO);
        signOffIcon = findViewById(ViewIds.Wj);
        signOffButtonLayout = findViewById(ViewIds.Ff);
        resultIcon = findViewById(ViewIds.xj);
        passButton = findViewById(ViewIds.wx);
        failButton = findViewById(ViewIds.vx);
        passFailStatusText = findViewById(ViewIds.LM);
        passFailLayout = findViewById(ViewIds.Ip);

        trainerTraineeLayout = findViewById(ViewIds.u7);
        trainerNameText = findViewById(ViewIds.w7);
        traineeNameText = findViewById(ViewIds.v7);

        descriptionLayout = findViewById(ViewIds.Ga);
        descriptionLabel = findViewById(ViewIds.Da);
        descriptionText = findViewById(ViewIds.xa);

        trainingTimeLayout = findViewById(ViewIds.dE);
        trainingTimeLabel = findViewById(ViewIds.iD);
        requiredLabel = findViewById(ViewIds.jD);
        estimatedTimeText = findViewById(ViewIds.NF);
        actualTimeInput = findViewById(ViewIds.Qc);
        actualTimeLabel = findViewById(ViewIds.DD);
        saveActualTimeButton = findViewById(ViewIds.W4);

        homeAssignmentLayout = findViewById(ViewIds.Nx);
        homeAssignmentLabel = findViewById(ViewIds.NG);
        homeAssignmentFileText = findViewById(ViewIds.MG);
        homeAssignmentUploadedAtText = findViewById(ViewIds.LG);
        homeAssignmentDownloadButton = findViewById(ViewIds.D4);

        revisedAssignmentLayout = findViewById(ViewIds.sx);
        revisedProgress = findViewById(ViewIds.tx);
        revisedTitleText = findViewById(ViewIds.rx);
        revisedFileNameText = findViewById(ViewIds.MN);
        revisedUploadedAtText = findViewById(ViewIds.LN);
        revisedUploadButton = findViewById(ViewIds.a5);
        revisedDownloadButton = findViewById(ViewIds.E4);
        revisedActionsLayout = findViewById(ViewIds.kx);
        revisedChangeLayout = findViewById(ViewIds.h4);
        revisedChangeText = findViewById(ViewIds.g4);
        revisedDownloadLayout = findViewById(ViewIds.G4);
        revisedDownloadText = findViewById(ViewIds.F4);
        revisedDeleteLayout = findViewById(ViewIds.u4);
        revisedDeleteText = findViewById(ViewIds.t4);

        traineeAnswerLayout = findViewById(ViewIds.tp);
        traineeAnswerLabel = findViewById(ViewIds.sp);
        traineeAnswerText = findViewById(ViewIds.qp);

        supportingDocsLayout = findViewById(ViewIds.jC);
        supportingDocsLabel = findViewById(ViewIds.kC);
        supportUploadForm = findViewById(ViewIds.JQ);
        supportUploadPrompt = findViewById(ViewIds.IQ);

        uploadSupportFileLabel = findViewById(ViewIds.gC);
        uploadSupportButton = findViewById(ViewIds.b5);

        uploadProgressText = findViewById(ViewIds.cC);
        cancelUploadButton = findViewById(ViewIds.b4);

        // The adapter receives the task and the two flags when it is created. This activity is its
        // listener for change, delete and download requests, each identified by list position.
        supportDocsAdapter = new FileListAdapter(task, true, hasReportingPermissions, previewMode);
        supportDocsAdapter.setListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView rv = findViewById(ViewIds.lC);
        rv.setAdapter(supportDocsAdapter);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);


        instructionsLayout = findViewById(ViewIds.Yi);
        instructionsLabel = findViewById(ViewIds.Xi);
        instructionsText = findViewById(ViewIds.Vi);
        instructionsDownloadButton = findViewById(ViewIds.Ui);

        assessLayout = findViewById(ViewIds.tq);
        assessTitleText = findViewById(ViewIds.V0);
        scoreLayout = findViewById(ViewIds.Ox);
        scoreInputLayout = findViewById(ViewIds.ry);

        scoreLabel = findViewById(ViewIds.vy);
        scoreSeekBar = findViewById(ViewIds.py);
        scoreInput = findViewById(ViewIds.Md);
        scoreResultLayout = findViewById(ViewIds.yr);
        scoreResultLabel = findViewById(ViewIds.zr);
        scoreResultText = findViewById(ViewIds.Ar);
        performanceSaveButton = findViewById(ViewIds.U4);
        performanceLayout = findViewById(ViewIds.Px);
        performanceEditor = findViewById(ViewIds.rq);
        performanceViewLayout = findViewById(ViewIds.ur);
        performanceViewLabel = findViewById(ViewIds.vr);
        performanceViewText = findViewById(ViewIds.wr);
        performanceLabel = findViewById(ViewIds.yq);
        performanceSpinner = findViewById(ViewIds.VA);

        evaluationLayout = findViewById(ViewIds.Vd);
        evaluationProgress = findViewById(ViewIds.Wd);
        evaluationTitleLabel = findViewById(ViewIds.Ud);
        evaluationFileNameText = findViewById(ViewIds.Td);
        evaluationUploadedAtText = findViewById(ViewIds.Sd);
        uploadEvaluationButton = findViewById(ViewIds.Y4);
        downloadEvaluationButton = findViewById(ViewIds.A4);

        evaluationActionsLayout = findViewById(ViewIds.Rd);
        changeEvaluationLayout = findViewById(ViewIds.f4);
        changeEvaluationText = findViewById(ViewIds.e4);
        downloadEvaluationLayout = findViewById(ViewIds.C4);
        downloadEvaluationText = findViewById(ViewIds.B4);
        deleteEvaluationLayout = findViewById(ViewIds.q4);
        deleteEvaluationText = findViewById(ViewIds.p4);

        commentLayout = findViewById(ViewIds.a7);
        commentLabel = findViewById(ViewIds.Y6);
        commentText = findViewById(ViewIds.f7);
        commentInput = findViewById(ViewIds.T6);
        saveCommentButton = findViewById(ViewIds.S4);

        signatureLayout = findViewById(ViewIds.eA);
        signatureTitleText = findViewById(ViewIds.dA);
        signatureStatusText = findViewById(ViewIds.fA);
        signatureActionButton = findViewById(ViewIds.V4);
        resetSignatureButton = findViewById(ViewIds.P4);

    }

    private void observeViewModel() {


        // Creates the view model scoped to this activity. Every observer below is tied to this
        // activity's lifecycle, and each one ignores null values.
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(JobTrainingViewModel.class);
        viewModel.taskDetailData.observe(this, new androidx.lifecycle.Observer<TaskDetail>() {
            @Override
            public void onChanged(final TaskDetail data) {
                if (data != null) {
                    try {

                        // Code 1 copies only the trainer completion fields and rebinds the
                        // sign-off status. Any other code also sets the score from the detail and
                        // rebinds the pass/fail area. Either path ends with the broadcast, and an
                        // exception while applying shows a network error.
                        if (data.getCode() == 1) {
                            applyTraineeSignOff(data);
                            bindSignOffStatus();

                        } else {
                            applyTrainerSignOff(data);
                            bindPassFail();

                        }

                        broadcastTaskUpdate();
                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }
                }
            }
        });

        // Save, delete, upload-status and comment results only trigger the broadcast; nothing in
        // the task is changed for them here.
        viewModel.saveStatusData.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(final String data) {
                if (data != null) {
                    try {

                        broadcastTaskUpdate();

                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }
                }
            }
        });

        viewModel.deleteStatusData.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(final String data) {
                if (data != null) {
                    try {


                        broadcastTaskUpdate();
                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }
                }
            }
        });

        viewModel.uploadStatusData.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(final String data) {
                if (data != null) {
                    try {
                        broadcastTaskUpdate();

                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }
                }
            }
        });

        // Sends a finished upload on to the view-model call that matches the kind it was tagged
        // with. A changeSupportingDocument upload also passes pendingSupportDocId. Kinds not
        // listed fall through without any call.
        viewModel.uploadRequestData.observe(this, new androidx.lifecycle.Observer<UploadedFile>() {
            @Override
            public void onChanged(final UploadedFile data) {
                if (data != null) {
                    switch (data.getUploadType()) {
                        case "saveEvaluationDocument":
                            viewModel.loadReport(data, jtType);
                            break;

                        case "saveRevisedHomeAssignment":
                            viewModel.loadFeedback(data, jtType);
                            break;

                        case "saveSupportingDocument":
                            viewModel.loadDocuments(data, jtType);
                            break;

                        case "changeSupportingDocument":
                            viewModel.loadDetails(data, jtType, pendingSupportDocId);
                            break;
                    }
                }
            }
        });

        // Stores the uploaded file as the revised assignment, marks it enabled, and rebinds only
        // that section before broadcasting.
        viewModel.revisedUploadData.observe(this, new androidx.lifecycle.Observer<UploadedFile>() {
            @Override
            public void onChanged(final UploadedFile data) {
                if (data != null) {
                    SchooxUtils.logDebug(data.toString());
                    applyRevisedAssignment(data);
                    bindRevisedAssignment();
                    broadcastTaskUpdate();
                }
            }
        });
        // After a confirmed revised delete, the record is emptied and rebound, which brings the
        // Upload button back.
        viewModel.revisedDeleteData.observe(this, new androidx.lifecycle.Observer<StatusResponse>() {
            @Override
            public void onChanged(final StatusResponse data) {
                if (data != null) {
                    try {
                        clearRevisedAssignment();
                        bindRevisedAssignment();
                        broadcastTaskUpdate();
                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }
                }
            }
        });

        // Stores the uploaded evaluation file's url, name and timestamp, then rebinds that
        // section, which hides its progress bar.
        viewModel.evaluationUploadData.observe(this, new androidx.lifecycle.Observer<UploadedFile>() {
            @Override
            public void onChanged(final UploadedFile data) {
                if (data != null) {
                    SchooxUtils.logDebug(data.toString());
                    applyEvaluationDocument(data);
                    bindEvaluationDocument();
                    broadcastTaskUpdate();

                }
            }
        });
        viewModel.evaluationDeleteData.observe(this, new androidx.lifecycle.Observer<StatusResponse>() {
            @Override
            public void onChanged(final StatusResponse data) {
                if (data != null) {

                    try {
                        clearEvaluationDocument();
                        bindEvaluationDocument();
                        broadcastTaskUpdate();

                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }

                }
            }
        });

        // A null content type means success: the attachment is appended, or it replaces the entry
        // chosen by onChangeRequested, and the list is rebound. A non-null content type is shown
        // as the snackbar text, and the upload form goes back to its prompt.
        viewModel.attachmentData.observe(this, new androidx.lifecycle.Observer<TaskAttachment>() {
            @Override
            public void onChanged(final TaskAttachment data) {
                if (data != null) {
                    SchooxUtils.logDebug(data.toString());
                    if (data.getContentType() == null) {
                        addOrReplaceSupportDocument(data);
                        bindSupportingDocuments();
                        broadcastTaskUpdate();
                    } else {
                        SchooxUtils.showSnackbar(Activity_JobTrainingTaskTrainer.this, data.getContentType());
                        supportUploadForm.setVisibility(View.GONE);
                        supportUploadPrompt.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Removes the deleted entry from the task's list and rebinds the section, which hands the
        // changed list to the adapter.
        viewModel.supportDeleteData.observe(this, new androidx.lifecycle.Observer<StatusResponse>() {
            @Override
            public void onChanged(final StatusResponse data) {
                if (data != null) {
                    try {

                        removeSupportingDocument(data);
                        bindSupportingDocuments();
                        broadcastTaskUpdate();
                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }

                }
            }
        });


        viewModel.commentStatusData.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(final String data) {
                if (data != null) {
                    try {


                        broadcastTaskUpdate();

                    } catch (Exception e) {
                        SchooxUtils.showNetworkError(Activity_JobTrainingTaskTrainer.this);
                    }
                }
            }
        });

        // Replaces task with the entry of the same id from the refreshed details and rebinds only
        // the signature section. The other sections keep what they bound from the earlier object
        // until they are bound again.
        viewModel.trainingDetailsData.observe(this, new androidx.lifecycle.Observer<TrainingDetails>() {
            @Override
            public void onChanged(final TrainingDetails data) {
                if (data != null) {
                    for (TrainingTask t : data.getTasks()) {
                        if (t.getId() == task.getId()) {
                            task = t;
                            bindSignature();
                        }
                    }
                }
            }
        });

    }

    /**
     * Accepts one to three digits of hours, a colon, and minutes from 00 to 59. "7:05" and
     * "120:30" are stored and sent; "7:60" and "1234:00" are only recoloured and not sent. An
     * empty field is stored and sent as empty but still sets actualTimeInvalid, so the sign-off
     * gates refuse until a matching time is saved.
     */
    private void saveActualTime() {
        Pattern pattern = Pattern.compile("^[0-9]{1,3}:[0-5][0-9]$");
        String actualTime = actualTimeInput.getText().toString();
        Matcher matcher = pattern.matcher(actualTime);
        if (matcher.matches()) {
            actualTimeInput.setTextColor(getResources().getColor(ColorIds.b));
            task.getActualTime().setTrackingTrainingHours(actualTime);
            viewModel.loadMembers(userId, jtId, task.getId(), memberId, actualTime, jtType);
            actualTimeInvalid = false;

        } else {
            if (actualTime.isEmpty()) {
                task.getActualTime().setTrackingTrainingHours(actualTime);
                viewModel.loadMembers(userId, jtId, task.getId(), memberId, actualTime, jtType);
            } else actualTimeInput.setTextColor(getResources().getColor(ColorIds.N));
            actualTimeInvalid = true;

        }
    }

    /**
     * Downloads only when write-storage permission is already granted. Otherwise it requests
     * permission with code 1, which onRequestPermissionsResult does not act on, so the user has to
     * tap again after granting.
     */
    private void downloadFile(String fileUrl, String filename) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            SchooxUtils.downloadFile(this, fileUrl, filename, null, false);
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Please check your downloads"));
        } else {
            PermissionHelper.requestPermission(this, 1);
        }


    }

    private void hideAssessLayout() {
        assessLayout.setVisibility(View.GONE);
    }

    /**
     * Binds every section of the screen to the current task.
     */
    private void refreshAllSections() {
        // The order matters. Sign-off status is bound before refreshSignOffState, which replaces
        // its views for pass/fail tasks. The assess block is hidden first, so it stays hidden
        // unless score or performance is enabled, and score is checked first.
        bindSignOffStatus();
        bindTrainerTrainee();
        bindDescription();
        bindInstructions();
        bindSupportingDocuments();
        bindTrainingTime();
        bindTraineeAnswer();
        bindHomeAssignment();
        hideAssessLayout();

        if (task.isScoreEnabled()) {
            bindPerformanceViewer();
        } else if (task.isPerformanceEnabled()) {
            bindPerformanceEditor();
        }

        bindEvaluationDocument();
        bindComment();
        bindSignature();
        refreshSignOffState();
    }

    private void refreshSignOffState() {
        // Pass/fail tasks hide the assess block and bind the pass/fail controls. Other tasks hide
        // the pass/fail buttons and make the sign-off row visible.
        if (task.getPassFail() == true) {
            hideAssessLayout();
            bindPassFail();
        } else {
            passFailLayout.setVisibility(View.GONE);
            signOffLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the position that onChangeRequested stored, if there is one. For example, a change at
     * position 2 replaces entry 2 and resets the index to -1; with no change pending, the
     * attachment is appended to the end.
     */
    private void addOrReplaceSupportDocument(TaskAttachment attachment) {
        if (pendingSupportIndex != -1) {
            task.getSupportingDocuments().set(pendingSupportIndex, attachment);
            pendingSupportIndex = -1;
        } else {
            task.getSupportingDocuments().add(attachment);
        }
    }

    /**
     * Copies the server's view of the uploaded evaluation into the task, so the rebind that
     * follows shows the new name and date.
     */
    private void applyEvaluationDocument(UploadedFile data) {
        task.getEvaluation().setUrl(data.getUrl());
        task.getEvaluation().setFilename(data.getFilename());
        task.getEvaluation().setTimestamp(data.getTimestamp());
    }

    /**
     * Marks the revised record enabled along with the new url, name and timestamp, so the
     * edit-mode binder treats the file as present.
     */
    private void applyRevisedAssignment(UploadedFile data) {
        task.getRevised().setEnabled(true);
        task.getRevised().setUrl(data.getUrl());
        task.getRevised().setFilename(data.getFilename());
        task.getRevised().setTimestamp(data.getTimestamp());
    }

    @Override
    public void onDialogAction(String id, boolean action, Serializable data) {
        // Each confirmed dialog id starts its own delete request, and a negative action does
        // nothing. The revised and evaluation deletes read the current task, not the dialog data.
        if (id.equals("deleteRevised") && action) {
            viewModel.loadSessions(userId, jtId, memberId, task.getId(), task.getUnusedCount(), jtType);
        }
        if (id.equals("deleteEvaluationDocument") && action) {
            viewModel.loadUnitStats(userId, jtId, memberId, task.getId(), task.getUnusedCount(), jtType);
        }
        // The dialog data is the position set in onDeleteRequested. It is used to read the
        // attachment from the list and is sent along with that attachment's id.
        if (id.equals("deleteSupportingDocument") && action) {
            ArrayList<TaskAttachment> attachments = task.getSupportingDocuments();
            int pos = (Integer) data;
            TaskAttachment attachment = attachments.get(pos);
            viewModel.loadProgress(userId, jtId, memberId, task.getId(), pos, attachment.getId(), jtType);
        }
    }

    /**
     * Returns to the null-url state that bindEvaluationDocument treats as no file. The timestamp
     * is left as it was.
     */
    public void clearEvaluationDocument() {
        task.getEvaluation().setUrl(null);
        task.getEvaluation().setFilename("");
    }

    /**
     * Empty strings are what the revised binder tests for, and enabled stays true, so edit mode
     * shows Upload again after a delete.
     */
    public void clearRevisedAssignment() {
        task.getRevised().setEnabled(true);
        task.getRevised().setUrl("");
        task.getRevised().setFilename("");
    }

    /**
     * Removes from the task's list using the response's code as the argument to remove.
     */
    public void removeSupportingDocument(StatusResponse data) {
        task.getSupportingDocuments().remove(data.getCode());
    }

    /**
     * Runs when the signature dialog closes. It requests a fresh summary, whose task list the
     * trainingDetailsData observer uses to rebind the signature.
     */
    @Override
    public void onWindowClosed() {


        viewModel.refreshSummary(userId, memberId, jtId, false, jtType);
        broadcastTaskUpdate();
    }

    /**
     * Only the position is carried into the confirmation dialog; imageUrl and title are not used.
     */
    @Override
    public void onDeleteRequested(String imageUrl, String title, int position) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setId("deleteSupportingDocument")
                .setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(position)
                .build();
        dialog.show(getSupportFragmentManager(), "deleteSupportingDocument");
    }

    /**
     * Copies the trainer completion value, timestamp and name from the detail and clears
     * isByTrainerShow, so the binders stop using the "by Admin" wording for this task.
     */
    public void applyTraineeSignOff(TaskDetail data) {
        task.getCompleted().setByTrainerValue(data.isTrainerDone());
        task.getCompleted().setByTrainerTimestamp(data.getTrainerDoneTimestamp());
        task.getCompleted().setByTrainerName(data.getTrainerName());
        task.getCompleted().setByTrainerShow(false);

    }

    /**
     * Sets the same trainer fields, then sets the score from the detail's count when the trainer
     * is done and to -1 otherwise. A done detail with count 100 therefore reads as passed in
     * bindPassFail.
     */
    public void applyTrainerSignOff(TaskDetail data) {
        task.getCompleted().setByTrainerValue(data.isTrainerDone());
        task.getCompleted().setByTrainerTimestamp(data.getTrainerDoneTimestamp());
        task.getCompleted().setByTrainerName(data.getTrainerName());
        task.getCompleted().setByTrainerShow(false);
        if (data.isTrainerDone()) {
            task.setScoreValue(data.getCount());
        } else task.setScoreValue(-1);
    }

    /**
     * Finds the upload's kind by sort order in uploadedDocuments and maps it to the name sent to
     * the view model; both supporting-document kinds share one name. If no entry matches, both
     * kind and name stay empty strings and the switch sets nothing.
     */
    @Override
    public void onCompleted(ContentElementData contentElementData) {
        SchooxUtils.logDebug(contentElementData.toString());
        String typeUpload = "", name = "";

        for (TaskContentLink c : uploadedDocuments) {
            if (c.getContent().getSortOrder() == contentElementData.getSortOrder()) {
                typeUpload = c.getTitle();
            }
        }

        switch (typeUpload) {


            case "saveRevisedHomeAssignment":
                name = "onTheJobTrainingHomeAssignment";

                break;
            case "changeSupportingDocument":
            case "saveSupportingDocument":
                name = "onTheJobTrainingSupportDocument";

                break;
            case "saveEvaluationDocument":
                name = "onTheJobTrainingEvaluationDocument";

                break;


        }
        // Passes the uploaded file's image URL, title, rating as an int and date together with the
        // mapped name and the kind. The kind later drives the uploadRequestData dispatch.
        viewModel.submitEnrollment(userId, jtId, memberId, task.getId(), contentElementData.getImageUrl(), contentElementData.getTitle(), contentElementData.getRating().intValue(), contentElementData.getDate(), name, typeUpload);


    }

    @Override
    public void onCanceled(ContentElementData contentElementData) {
        // A cancelled transfer resets the supporting-documents form back to its prompt.
        SchooxUtils.logDebug(contentElementData.toString());
        supportUploadForm.setVisibility(View.GONE);
        supportUploadPrompt.setVisibility(View.VISIBLE);

    }

    /**
     * Remembers which file id and list position to replace before the picker opens. The
     * changeSupportingDocument kind then routes the result through loadDetails with that id and
     * through addOrReplaceSupportDocument with that position.
     */
    @Override
    public void onChangeRequested(long fileId, int position) {
        pendingSupportDocId = fileId;
        pendingSupportIndex = position;
        pendingUploadType = "changeSupportingDocument";
        if (PermissionHelper.requestPermission(Activity_JobTrainingTaskTrainer.this, 4))
            openFilePicker();


    }

    @Override
    public void onDownloadRequested(String url, String filename, int position) {

        // Looks up the url and name by position in the task's list; the url and filename passed in
        // are not used.
        downloadFile(task.getSupportingDocuments().get(position).getUrl(), task.getSupportingDocuments().get(position).getName());
    }

    /**
     * Resets every upload indicator at once: both progress bars are hidden and the support form
     * goes back to its prompt. The adapter is then told to redraw.
     */
    public void hideUploadForm() {
        revisedProgress.setVisibility(View.GONE);
        evaluationProgress.setVisibility(View.GONE);
        supportUploadForm.setVisibility(View.GONE);
        supportUploadPrompt.setVisibility(View.VISIBLE);

        supportDocsAdapter.notifyDataSetChanged();


    }

    public void openFilePicker() {
        // ACTION_PICK is replaced by ACTION_GET_CONTENT on the next call. Any MIME type is
        // allowed, and request code 2 sends the result to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for code 4, the file-picker request, opens the picker; other codes and
        // denials do nothing here.
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openFilePicker();
    }

    @Override
    public void onProgress(ContentElementData contentElementData) {
        SchooxUtils.logDebug(contentElementData.toString());

        // Progress is shown as text only for saveSupportingDocument uploads; a status of 42 reads
        // "Uploading... 42%". The other kinds show only their progress bars.
        for (TaskContentLink c : uploadedDocuments) {
            if (c.getContent().getSortOrder() == contentElementData.getSortOrder()) {
                if (c.getTitle().equals("saveSupportingDocument"))
                    uploadProgressText.setText(SchooxUtils.translate("Uploading") + "... " + contentElementData.getStatus() + "%");

            }
        }
    }

    @Override
    public void onStateChanged(ContentElementData contentElementData, TransferState transferState) {
        SchooxUtils.logDebug(transferState.name());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            // A cancelled pick or a null URI resets the upload indicators. A picked URI is loaded
            // into a File by FileLoadTask, and nothing happens if that File is null.
            final Uri uri = data != null && data.getData() != null ? data.getData() : null;
            if (uri != null) {
                new MediaFileUtils.FileLoadTask(this, uri, new MediaFileUtils.OnFileLoadedListener() {
                    @Override
                    public void onFileLoaded(File inputFile) {
                        if (inputFile == null) return;
                        String name = FileNameUtils.normalizeFileName(inputFile.getName());
                        SchooxUtils.logDebug("mime:" + MediaFileUtils.getMimeType(Activity_JobTrainingTaskTrainer.this, uri));

                        // The extension is taken from the normalized name. A disallowed extension
                        // shows a snackbar, resets the upload indicators and starts no upload.
                        if (!MediaFileUtils.isAllowedExtension(org.apache.commons.io.FilenameUtils.getExtension(name))) {
                            SchooxUtils.showSnackbar(Activity_JobTrainingTaskTrainer.this, SchooxUtils.translate("File type not supported"));
                            hideUploadForm();
                            return;
                        }
                        // The upload is recorded with pendingUploadType as its title, and later
                        // callbacks find it by sort order. Only supporting-document uploads set
                        // the Cancel button's tag, so Cancel refers to the latest such upload.
                        ContentElementData contentData = UploadManager.getInstance().uploadFileWithTag(inputFile, name, 9, false, false, Activity_JobTrainingTaskTrainer.this, null, "");
                        TaskContentLink content = new TaskContentLink();
                        content.setContent(contentData);
                        content.setTitle(pendingUploadType);
                        uploadedDocuments.add(content);
                        if (pendingUploadType.equals("saveSupportingDocument"))
                            cancelUploadButton.setTag(contentData);
                    }
                }).execute();

            } else hideUploadForm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.h0);
        uploadedDocuments = new ArrayList<>();
        userId = Application_Schoox.getInstance().getAcademy().getUserId();
        // A fresh start reads everything from the intent. Recreation reads the same keys from
        // saved state, plus pendingUploadType. userId is read from the application in both cases.
        if (savedInstanceState == null) {
            jobTrainingTitle = getIntent().getStringExtra("jobTrainingTitle");
            task = (TrainingTask) getIntent().getSerializableExtra("task");
            allPerformances = (ArrayList<IdName>) getIntent().getSerializableExtra("allPerformances");
            // previewMode defaults to true, so an intent without it opens most sections read-only.
            previewMode = getIntent().getBooleanExtra("previewMode", true);
            jtId = getIntent().getIntExtra("jtId", 0);
            memberId = getIntent().getLongExtra("memberId", 0);
            hasReportingPermissions = getIntent().getBooleanExtra("hasReportingPermissions", false);
            jtType = getIntent().getIntExtra("jtType", 0);
            requiredTraineeSignOff = getIntent().getBooleanExtra("requiredTraineeSignOff", false);

        } else {
            jobTrainingTitle = savedInstanceState.getString("jobTrainingTitle");
            task = (TrainingTask) savedInstanceState.getSerializable("task");
            previewMode = savedInstanceState.getBoolean("previewMode");
            jtId = savedInstanceState.getInt("jtId");
            memberId = savedInstanceState.getLong("memberId");
            allPerformances = (ArrayList<IdName>) savedInstanceState.getSerializable("allPerformances");
            hasReportingPermissions = savedInstanceState.getBoolean("hasReportingPermissions");
            jtType = savedInstanceState.getInt("jtType", 0);
            requiredTraineeSignOff = savedInstanceState.getBoolean("requiredTraineeSignOff", false);
            pendingUploadType = savedInstanceState.getString("pendingUploadType");

        }

        setToolbarTitle(jobTrainingTitle);
        // The view model is created first, then the views are looked up once task and the flags
        // are set, and finally every section is bound once.
        observeViewModel();
        findViews();
        refreshAllSections();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("jobTrainingTitle", jobTrainingTitle);
        // The task is saved with its local edits, such as the typed comment and score, so a
        // recreated screen shows them. Fields not written here start from their defaults after
        // recreation.
        outState.putSerializable("task", task);
        outState.putBoolean("previewMode", previewMode);
        outState.putSerializable("allPerformances", allPerformances);
        outState.putInt("jtId", jtId);
        outState.putLong("memberId", memberId);
        outState.putBoolean("hasReportingPermissions", hasReportingPermissions);
        outState.putInt("jtType", jtType);
        outState.putBoolean("requiredTraineeSignOff", requiredTraineeSignOff);
        outState.putString("pendingUploadType", pendingUploadType);
    }
}
