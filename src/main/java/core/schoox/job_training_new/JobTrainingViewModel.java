/*
 * Holds the results of the job training requests as LiveData for screens to observe. Each public
 * action builds one JobTrainingResponseParser task with a fixed result callback and executes it.
 * The callback then posts the result into its LiveData, and most of those LiveData objects are
 * also exposed under second names. Only refreshSummary can drive the loading flag, through the
 * loadingTasks list kept by trackTask and untrackTask. Every error callback posts 0 to the static
 * progress LiveData, which all instances of this class share.
 */
package core.schoox.job_training_new;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class JobTrainingViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Written only by updateLoadingFlag, and only when it is unset or its value changes. onCleared
     * does not reset it.
     */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<Boolean>();
    public final MutableLiveData<TrainingDetails> details = new MutableLiveData<TrainingDetails>();
    public final MutableLiveData<String> notes = new MutableLiveData<String>();
    public final MutableLiveData<String> attendance = new MutableLiveData<String>();
    public final MutableLiveData<String> materials = new MutableLiveData<String>();
    public final MutableLiveData<String> memberList = new MutableLiveData<String>();

    public final MutableLiveData<StatusResponse> sessions = new MutableLiveData<StatusResponse>();
    public final MutableLiveData<StatusResponse> unitStats = new MutableLiveData<StatusResponse>();
    public final MutableLiveData<StatusResponse> progressData = new MutableLiveData<StatusResponse>();

    public final MutableLiveData<UploadedFile> enrollment = new MutableLiveData<UploadedFile>();
    public final MutableLiveData<UploadedFile> feedback = new MutableLiveData<UploadedFile>();
    public final MutableLiveData<UploadedFile> report = new MutableLiveData<UploadedFile>();
    public final MutableLiveData<TaskAttachment> attachment = new MutableLiveData<TaskAttachment>();

    /**
     * Static, so a single value is shared by every view model of this class and it outlives
     * onCleared. Each error callback posts 0 here.
     */
    public static final MutableLiveData<Integer> progress = new MutableLiveData<Integer>();

    public final MutableLiveData<TaskDetail> assessment = new MutableLiveData<TaskDetail>();
    public final MutableLiveData<TaskDetail> training = new MutableLiveData<TaskDetail>();
    public final MutableLiveData<TextHolder> scores = new MutableLiveData<TextHolder>();
    public final MutableLiveData<StatusResponse> schedule = new MutableLiveData<StatusResponse>();
    public final MutableLiveData<UploadedFile> history = new MutableLiveData<UploadedFile>();

    /*
     * The screens observe the results above under the names below; each name is the same
     * LiveData object as the field it is set from.
     */
    public final MutableLiveData<TrainingDetails> detailsLiveData = details;
    public final MutableLiveData<TrainingDetails> trainingDetailsData = details;
    public final MutableLiveData<TaskDetail> taskLiveData = training;
    public final MutableLiveData<TaskDetail> taskListUpdate = training;
    public final MutableLiveData<TaskDetail> taskDetailData = assessment;
    public final MutableLiveData<TaskDetail> taskAdapterUpdate = assessment;
    /**
     * Both names share enrollment, so observers of either one see the results of submitEnrollment.
     */
    public final MutableLiveData<UploadedFile> homeAssignmentLiveData = enrollment;
    public final MutableLiveData<UploadedFile> uploadRequestData = enrollment;
    /**
     * uploadLiveData is history, filled by loadHistory. revisedUploadData and evaluationUploadData
     * are feedback and report, filled by loadFeedback and loadReport.
     */
    public final MutableLiveData<UploadedFile> uploadLiveData = history;
    public final MutableLiveData<UploadedFile> revisedUploadData = feedback;
    public final MutableLiveData<UploadedFile> evaluationUploadData = report;
    public final MutableLiveData<StatusResponse> statusLiveData = schedule;
    /**
     * The three delete names map onto sessions, unitStats and progressData, which are filled by
     * loadSessions, loadUnitStats and loadProgress.
     */
    public final MutableLiveData<StatusResponse> revisedDeleteData = sessions;
    public final MutableLiveData<StatusResponse> evaluationDeleteData = unitStats;
    public final MutableLiveData<StatusResponse> supportDeleteData = progressData;
    public final MutableLiveData<TaskAttachment> attachmentData = attachment;
    public final MutableLiveData<TextHolder> textLiveData = scores;
    public final MutableLiveData<String> commentStatusData = notes;
    public final MutableLiveData<String> saveStatusData = materials;
    public final MutableLiveData<String> deleteStatusData = attendance;
    public final MutableLiveData<String> uploadStatusData = memberList;

    /**
     * Only the tasks registered with the loading flag. Each is removed by its callback, whatever
     * the outcome, and the loading flag is derived from whether this list is empty.
     */
    private List<AsyncTask> loadingTasks = new ArrayList<AsyncTask>();

    /**
     * Registers the task for the loading flag only when trackLoading is true. The argument is what
     * execute() returns, which for AsyncTask is the same instance. untrackTask can remove it only
     * if the callback hands back that instance.
     */
    private void trackTask(AsyncTask task, Boolean trackLoading) {
        if (trackLoading) {
            loadingTasks.add(task);
            updateLoadingFlag();
        }
    }

    /**
     * Posts only on a change, to avoid repeat notifications. Example: two tracked summaries make
     * the list size 2 and post true. The first to finish leaves 1, so nothing is posted. The
     * second leaves 0 and posts false.
     */
    private void updateLoadingFlag() {
        boolean isLoading = !loadingTasks.isEmpty();
        if (loading.getValue() == null) {
            loading.postValue(isLoading);
        } else if (loading.getValue() != isLoading) {
            loading.postValue(isLoading);
        }
    }

    /**
     * With trackLoading false this does nothing, which is the case in every callback except
     * getDetails.
     */
    private void untrackTask(AsyncTask task, Boolean trackLoading) {
        if (trackLoading) {
            loadingTasks.remove(task);
            updateLoadingFlag();
        }
    }

    public JobTrainingViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // Posts null into every instance result LiveData, so each alias is cleared too. loading
        // and the static progress keep their values.
        super.onCleared();
        notes.postValue(null);
        attendance.postValue(null);
        materials.postValue(null);
        details.postValue(null);
        memberList.postValue(null);
        attachment.postValue(null);
        assessment.postValue(null);
        training.postValue(null);
        scores.postValue(null);
        sessions.postValue(null);
        unitStats.postValue(null);
        progressData.postValue(null);
        enrollment.postValue(null);
        feedback.postValue(null);
        report.postValue(null);
        schedule.postValue(null);
        history.postValue(null);
        SchooxUtils.logDebug("onClear");
    }

    /**
     * The only callback that untracks with true, which pairs with refreshSummary's showLoader. It
     * untracks on every outcome so the loading flag can fall back to false. Success goes to
     * details, which is also observed as detailsLiveData and trainingDetailsData.
     */
    private JobTrainingResponseParser.ResultCallback<TrainingDetails, Object> getDetails =
            new JobTrainingResponseParser.ResultCallback<TrainingDetails, Object>() {
        @Override
        public void onError(AsyncTask task, Object result) {
            untrackTask(task, true);
            progress.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            untrackTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, TrainingDetails result) {
            untrackTask(task, true);
            details.postValue(result);
        }
    };

    /**
     * Result of loadMembers. The string goes to memberList, which is also observed as
     * uploadStatusData. Untracking with false leaves the loading flag alone.
     */
    private JobTrainingResponseParser.ResultCallback<String, Object> membersCallback =
            new JobTrainingResponseParser.ResultCallback<String, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, String result) {
                    untrackTask(task, false);
                    memberList.postValue(result);
                }
            };

    /**
     * Result of loadMaterials. The string goes to materials, which is also observed as
     * saveStatusData.
     */
    private JobTrainingResponseParser.ResultCallback<String, Object> materialsCallback =
            new JobTrainingResponseParser.ResultCallback<String, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, String result) {
                    untrackTask(task, false);
                    materials.postValue(result);
                }
            };

    /**
     * Result of loadAttendance. The string goes to attendance, which is also observed as
     * deleteStatusData.
     */
    private JobTrainingResponseParser.ResultCallback<String, Object> attendanceCallback =
            new JobTrainingResponseParser.ResultCallback<String, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, String result) {
                    untrackTask(task, false);
                    attendance.postValue(result);
                }
            };

    /**
     * Result of loadNotes. The string goes to notes, which is also observed as commentStatusData.
     */
    private JobTrainingResponseParser.ResultCallback<String, Object> notesCallback =
            new JobTrainingResponseParser.ResultCallback<String, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, String result) {
                    untrackTask(task, false);
                    notes.postValue(result);
                }
            };

    /**
     * Result of loadSessions. It is posted to sessions, which is also observed as
     * revisedDeleteData.
     */
    private JobTrainingResponseParser.ResultCallback<StatusResponse, Object> sessionsCallback =
            new JobTrainingResponseParser.ResultCallback<StatusResponse, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, StatusResponse result) {
                    untrackTask(task, false);
                    sessions.postValue(result);
                }
            };

    /**
     * Result of loadUnitStats. It is posted to unitStats, which is also observed as
     * evaluationDeleteData.
     */
    private JobTrainingResponseParser.ResultCallback<StatusResponse, Object> unitStatsCallback =
            new JobTrainingResponseParser.ResultCallback<StatusResponse, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, StatusResponse result) {
                    untrackTask(task, false);
                    unitStats.postValue(result);
                }
            };

    /**
     * Result of loadProgress. It is posted to progressData, the supportDeleteData alias. This is
     * separate from the static progress, which only its onError touches.
     */
    private JobTrainingResponseParser.ResultCallback<StatusResponse, Object> progressCallback =
            new JobTrainingResponseParser.ResultCallback<StatusResponse, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, StatusResponse result) {
                    untrackTask(task, false);
                    progressData.postValue(result);
                }
            };

    /**
     * Result of submitEnrollment. It is posted to enrollment, which is observed as both
     * homeAssignmentLiveData and uploadRequestData. Here the error branch posts progress before
     * untracking, which changes nothing because the untrack is a no-op.
     */
    private JobTrainingResponseParser.ResultCallback<UploadedFile, Object> enrollmentCallback =
            new JobTrainingResponseParser.ResultCallback<UploadedFile, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    progress.postValue(0);
                    untrackTask(task, false);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, UploadedFile result) {
                    untrackTask(task, false);
                    enrollment.postValue(result);
                }
            };

    /**
     * Result of loadFeedback. It is posted to feedback, which is also observed as
     * revisedUploadData.
     */
    private JobTrainingResponseParser.ResultCallback<UploadedFile, Object> feedbackCallback =
            new JobTrainingResponseParser.ResultCallback<UploadedFile, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, UploadedFile result) {
                    untrackTask(task, false);
                    feedback.postValue(result);
                }
            };

    /**
     * Result of loadReport. It is posted to report, which is also observed as
     * evaluationUploadData.
     */
    private JobTrainingResponseParser.ResultCallback<UploadedFile, Object> reportCallback =
            new JobTrainingResponseParser.ResultCallback<UploadedFile, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, UploadedFile result) {
                    untrackTask(task, false);
                    report.postValue(result);
                }
            };

    /**
     * Shared by loadDetails and loadDocuments. Both post into attachment, the attachmentData
     * alias, so an observer cannot tell which action produced a value.
     */
    private JobTrainingResponseParser.ResultCallback<TaskAttachment, Object> attachmentCallback =
            new JobTrainingResponseParser.ResultCallback<TaskAttachment, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, TaskAttachment result) {
                    untrackTask(task, false);
                    attachment.postValue(result);
                }
            };

    /**
     * Result of loadAssessments. It is posted to assessment, which is also observed as
     * taskDetailData and taskAdapterUpdate. Posting before untracking is harmless because the
     * untrack does nothing.
     */
    private JobTrainingResponseParser.ResultCallback<TaskDetail, Object> assessmentCallback =
            new JobTrainingResponseParser.ResultCallback<TaskDetail, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, TaskDetail result) {
                    assessment.postValue(result);
                    untrackTask(task, false);
                }
            };

    /**
     * Result of loadTraining. It is posted to training, which is also observed as taskLiveData and
     * taskListUpdate.
     */
    private JobTrainingResponseParser.ResultCallback<TaskDetail, Object> trainingCallback =
            new JobTrainingResponseParser.ResultCallback<TaskDetail, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, TaskDetail result) {
                    training.postValue(result);
                    untrackTask(task, false);
                }
            };

    /**
     * Result of loadScores. It is posted to scores, which is also observed as textLiveData.
     */
    private JobTrainingResponseParser.ResultCallback<TextHolder, Object> scoresCallback =
            new JobTrainingResponseParser.ResultCallback<TextHolder, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, TextHolder result) {
                    untrackTask(task, false);
                    scores.postValue(result);
                }
            };

    /**
     * Result of loadSchedule. It is posted to schedule, which is also observed as statusLiveData.
     */
    private JobTrainingResponseParser.ResultCallback<StatusResponse, Object> scheduleCallback =
            new JobTrainingResponseParser.ResultCallback<StatusResponse, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, StatusResponse result) {
                    untrackTask(task, false);
                    schedule.postValue(result);
                }
            };

    /**
     * Result of loadHistory. It is posted to history, which is also observed as uploadLiveData.
     */
    private JobTrainingResponseParser.ResultCallback<UploadedFile, Object> historyCallback =
            new JobTrainingResponseParser.ResultCallback<UploadedFile, Object>() {
                @Override
                public void onError(AsyncTask task, Object result) {
                    untrackTask(task, false);
                    progress.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    untrackTask(task, false);
                }

                @Override
                public void onSuccess(AsyncTask task, UploadedFile result) {
                    untrackTask(task, false);
                    history.postValue(result);
                }
            };

    /********************************************************/
    /**********************  Actions ************************/
    /********************************************************/

    public void loadDetails(UploadedFile uploaded, int threadType, long uid) {
        // Runs UpdateSupportDocumentTask with the uploaded file and uid. The result arrives in
        // attachment, the same LiveData that loadDocuments fills.
        JobTrainingResponseParser.UpdateSupportDocumentTask task = new JobTrainingResponseParser.UpdateSupportDocumentTask(uploaded, uid, threadType, attachmentCallback);
        trackTask(task.execute(), false);
    }

    public void loadSchedule(long schoolId, long threadId, int trainingId, int degree_id, int userId, int threadType) {
        // Runs DeleteHomeAssignmentTask with the ids as given. The result arrives in schedule,
        // which is observed as statusLiveData.
        JobTrainingResponseParser.DeleteHomeAssignmentTask scheduleTask
                = new JobTrainingResponseParser.DeleteHomeAssignmentTask(schoolId, threadId, trainingId, degree_id, userId, threadType, scheduleCallback);
        trackTask(scheduleTask.execute(), false);
    }

    public void loadUnitStats(long schoolId, int threadId, long moduleId, int trainingId, int degree_id, int threadType) {
        // Runs DeleteEvaluationDocumentTask. The result arrives in unitStats, which is observed as
        // evaluationDeleteData.
        JobTrainingResponseParser.DeleteEvaluationDocumentTask statsTask = new JobTrainingResponseParser.DeleteEvaluationDocumentTask(schoolId, threadId, moduleId, trainingId, degree_id, threadType, unitStatsCallback);
        trackTask(statsTask.execute(), false);
    }

    public void loadSessions(long schoolId, int threadId, long moduleId, int trainingId, int degree_id, int threadType) {
        // Runs DeleteRevisedHomeAssignmentTask. The result arrives in sessions, which is observed
        // as revisedDeleteData.
        JobTrainingResponseParser.DeleteRevisedHomeAssignmentTask sessionsTask = new JobTrainingResponseParser.DeleteRevisedHomeAssignmentTask(schoolId, threadId, moduleId, trainingId, degree_id, threadType, sessionsCallback);
        trackTask(sessionsTask.execute(), false);
    }

    public void loadProgress(long schoolId, int threadId, long moduleId, int trainingId, int degree_id, long uid, int threadType) {
        // Runs DeleteSupportDocumentTask with uid added. The result arrives in progressData, which
        // is observed as supportDeleteData.
        JobTrainingResponseParser.DeleteSupportDocumentTask progressTask = new JobTrainingResponseParser.DeleteSupportDocumentTask(schoolId, threadId, moduleId, trainingId, degree_id, uid, threadType, progressCallback);
        trackTask(progressTask.execute(), false);
    }

    public void refreshSummary(long schoolId, long userId, int selectedStudetnt, boolean showLoader, int threadType) {
        // The only action whose tracking can be true. With showLoader the loading flag becomes
        // true until getDetails sees the task finish, and with false the flag is left alone. The
        // result goes to details.
        JobTrainingResponseParser.JobTrainingUserTasksTask summaryTask = new JobTrainingResponseParser.JobTrainingUserTasksTask(schoolId, userId, selectedStudetnt, threadType, getDetails);
        trackTask(summaryTask.execute(), showLoader);
    }

    public void loadTraining(long schoolId, int threadId, long moduleId, int studentId, boolean isSave, int trainerUserId,  int ot_user_id, int ot_task_id) {
        // Runs MarkTaskAsStudentTask with every argument passed through unchanged. The result
        // arrives in training.
        JobTrainingResponseParser.MarkTaskAsStudentTask trainingTask = new JobTrainingResponseParser.MarkTaskAsStudentTask(schoolId, threadId, moduleId, studentId, isSave, trainerUserId, ot_user_id, ot_task_id, trainingCallback);
        trackTask(trainingTask.execute(), false);
    }

    public void loadAssessments(long schoolId, int threadId, long moduleId, int studentId, boolean isSave, int trainerUserId,  int ot_user_id, int ot_task_id) {
        // Runs MarkTaskAsTrainerTask with the same arguments as loadTraining. The result arrives
        // in assessment instead.
        JobTrainingResponseParser.MarkTaskAsTrainerTask trainingTask = new JobTrainingResponseParser.MarkTaskAsTrainerTask(schoolId, threadId, moduleId, studentId, isSave, trainerUserId, ot_user_id, ot_task_id, assessmentCallback);
        trackTask(trainingTask.execute(), false);
    }

    public void loadNotes(long schoolId, long threadId, int moduleId, int studentId, String note, int threadType) {
        // Runs SaveCommentTask, passing threadId after the note. The string result arrives in
        // notes, which is observed as commentStatusData.
        JobTrainingResponseParser.SaveCommentTask notesTask = new JobTrainingResponseParser.SaveCommentTask(schoolId, moduleId, studentId, note, threadId, threadType, notesCallback);
        trackTask(notesTask.execute(), false);
    }

    public void loadReport(UploadedFile uploaded, int threadType) {
        // Runs SaveEvaluationDocumentTask on the uploaded file. The result arrives in report.
        JobTrainingResponseParser.SaveEvaluationDocumentTask reportTask = new JobTrainingResponseParser.SaveEvaluationDocumentTask(uploaded, threadType, reportCallback);
        trackTask(reportTask.execute(), false);
    }

    public void submitEnrollment(long schoolId, int threadId, long moduleId, int studentId, String filename, String file, int threadType, String date, String grade, String origin) {
        // Runs SaveFilesTask, passing date, origin and grade in that order. The result arrives in
        // enrollment.
        JobTrainingResponseParser.SaveFilesTask enrollmentTask = new JobTrainingResponseParser.SaveFilesTask(schoolId, threadId, moduleId, studentId, filename, file, threadType, date, origin, grade, enrollmentCallback);
        trackTask(enrollmentTask.execute(), false);
    }

    public void loadHistory(UploadedFile uploaded, int threadType) {
        // Runs SaveHomeAssignmentTask on the uploaded file. The result arrives in history, which
        // is observed as uploadLiveData.
        JobTrainingResponseParser.SaveHomeAssignmentTask historyTask = new JobTrainingResponseParser.SaveHomeAssignmentTask(uploaded, threadType, historyCallback);
        trackTask(historyTask.execute(), false);
    }

    public void loadScores(long schoolId, long threadId, int moduleId, int studentId, String score, int threadType) {
        // Runs SaveFreeTask with the score string, passing threadId after it. The result arrives
        // in scores, which is observed as textLiveData.
        JobTrainingResponseParser.SaveFreeTask scoresTask = new JobTrainingResponseParser.SaveFreeTask(schoolId, moduleId, studentId, score, threadId, threadType, scoresCallback);
        trackTask(scoresTask.execute(), false);
    }

    public void loadAttendance(long schoolId, int threadId, long moduleId, int studentId, int degree, int threadType) {
        // Runs SetPerformanceTask with the degree value. The string result arrives in attendance,
        // which is observed as deleteStatusData.
        JobTrainingResponseParser.SetPerformanceTask attendanceTask = new JobTrainingResponseParser.SetPerformanceTask(schoolId, threadId, moduleId, studentId, degree, threadType, attendanceCallback);
        trackTask(attendanceTask.execute(), false);
    }

    public void loadFeedback(UploadedFile uploaded, int threadType) {
        // Runs SaveRevisedHomeAssignmentTask on the uploaded file. The result arrives in feedback.
        JobTrainingResponseParser.SaveRevisedHomeAssignmentTask feedbackTask = new JobTrainingResponseParser.SaveRevisedHomeAssignmentTask(uploaded, threadType, feedbackCallback);
        trackTask(feedbackTask.execute(), false);
    }

    public void loadMaterials(long schoolId, int threadId, long moduleId, int studentId, String materialName, int threadType) {
        // Runs SetScoreTask with materialName. The string result arrives in materials, which is
        // observed as saveStatusData.
        JobTrainingResponseParser.SetScoreTask materialsTask = new JobTrainingResponseParser.SetScoreTask(schoolId, threadId, moduleId, studentId, materialName, threadType, materialsCallback);
        trackTask(materialsTask.execute(), false);
    }

    public void loadDocuments(UploadedFile uploaded, int threadType) {
        // Runs CreateSupportDocumentTask and shares attachmentCallback with loadDetails. Its
        // result also lands in attachment.
        JobTrainingResponseParser.CreateSupportDocumentTask docsTask = new JobTrainingResponseParser.CreateSupportDocumentTask(uploaded, threadType, attachmentCallback);
        trackTask(docsTask.execute(), false);
    }

    public void loadMembers(long schoolId, int threadId, int pageNo, long userId, String filter, int threadType) {
        // Runs SetActualTimeSpentTask, which takes the callback as its first argument, unlike the
        // other tasks. pageNo, filter and userId follow it. The string result arrives in
        // memberList, which is observed as uploadStatusData.
        JobTrainingResponseParser.SetActualTimeSpentTask membersTask = new JobTrainingResponseParser.SetActualTimeSpentTask(membersCallback, schoolId, threadId, pageNo, filter, userId, threadType);
        trackTask(membersTask.execute(), false);
    }
}
