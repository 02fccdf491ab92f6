/*
 * Holds the LiveData channels for an assignment screen and starts the background tasks that fill
 * them. Each action posts to loading, builds a task that receives one of the LiveData fields
 * together with the request arguments, and executes it. Observers get the channels through the
 * getters, so they must subscribe to the same instance that a task writes to. clearResult swaps
 * the attachment channel for a new object, so observers have to fetch and observe it again
 * afterwards.
 */
package core.schoox.assignments;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import core.schoox.content_library.ContentElementData;
import core.schoox.job_training.TrainingEvaluation;

import java.util.ArrayList;

public class AssignmentViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * Handed to the task started by loadAssignment, so it carries that task's result despite its
     * name.
     */
    private MutableLiveData<String> saveStatus = new MutableLiveData<>();
    /**
     * Receives saveAssignment results for page 0; all other pages go to unassignStatus.
     */
    private MutableLiveData<String> assignStatus = new MutableLiveData<>();
    private MutableLiveData<String> unassignStatus = new MutableLiveData<>();
    /**
     * Final, so observers can hold on to it. This class only posts to it when work starts;
     * saveAssignment posts false for pages after the first.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<String> publishStatus = new MutableLiveData<>();
    private MutableLiveData<Attachment> assignmentResult = new MutableLiveData<>();

    /**
     * Replaces the instance rather than its value. An upload task already running keeps the old
     * object, and observers attached to the old object see nothing from later uploads.
     */
    public void clearResult(){
        assignmentResult = new MutableLiveData<>();
    }

    /**
     * Shows the loading indicator, then hands saveStatus and the query arguments to an
     * ExtraDataTask.
     */
    public void loadAssignment(String paramKey, String pk, String searchType, String unit, String role, String jobtitle, String query, int page, String sortField, String sortType, String assignAction){
        loading.postValue(true);
        ExtraDataTask task = new ExtraDataTask(saveStatus, paramKey, pk, searchType, unit, role, jobtitle, query, page, sortField, sortType, assignAction);
        task.execute();
    }

    public MutableLiveData<String> getSaveStatus() {
        return saveStatus;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<String> getAssignStatus() {
        return assignStatus;
    }

    public MutableLiveData<String> getUnassignStatus() {
        return unassignStatus;
    }

    public MutableLiveData<String> getPublishStatus() {
        return publishStatus;
    }

    public MutableLiveData<Attachment> getAssignmentResult() {
        return assignmentResult;
    }

    /**
     * page selects both the loading state and the channel. For example, page 0 posts loading true
     * and routes results to assignStatus, while page 2 posts false and routes them to
     * unassignStatus.
     */
    public void saveAssignment(String paramKey, String pk, String searchType, String searchFns, String role, String jobtitle, String query, int page, String sortField, String sortType, String assignAction, String forType) {
        loading.postValue(page == 0);
        MembersLoadTask membersLoadTask = new MembersLoadTask(page == 0 ? assignStatus : unassignStatus, paramKey, pk, searchType, searchFns, role, jobtitle, query, page, sortField, sortType, assignAction, forType);
        membersLoadTask.execute();
    }

    /**
     * Reads assignmentResult at call time, so a clearResult made after this call does not redirect
     * this upload's result.
     */
    public void uploadAttachment(long sourceId, String file, String awsKey, long fileSize, String type, long ownerId){
        UploadAttachmentTask task = new UploadAttachmentTask(assignmentResult, sourceId, file, awsKey, fileSize, type, ownerId);
        task.execute();
    }

    public AssignmentViewModel(Application application) {
        super(application);
    }


    /**
     * Forwards every argument unchanged and in order to an AssignActionTask, whose result goes to
     * publishStatus. Each has-flag travels next to the value flag it is paired with.
     */
    public void publishAssignment(String paramKey,
                                  String pk,
                                  String action,
                                  String assignAction,
                                  ArrayList<TrainingEvaluation> members,
                                  String message,
                                  int dueDate,
                                  String dueDateTime,
                                  String futureDateTime,
                                  ArrayList<ContentElementData> attachments,
                                  boolean hasInludePrerequisite,
                                  boolean includePrerequisite,
                                  boolean hasDontAssign,
                                  boolean dontAssign,
                                  boolean hasDoUnassign,
                                  boolean doUnassign,
                                  boolean hasHighPriority,
                                  boolean highPriority,
                                  String futureRuleName,
                                  boolean hasAsResource,
                                  boolean asResource) {
        loading.postValue(true);
        AssignActionTask assignActionTask = new AssignActionTask(publishStatus,
                paramKey,
                pk,
                action,
                assignAction,
                members,
                message,
                dueDate,
                dueDateTime,
                futureDateTime,
                attachments,
                hasInludePrerequisite,
                includePrerequisite,
                hasDontAssign,
                dontAssign,
                hasDoUnassign,
                doUnassign,
                hasHighPriority,
                highPriority,
                futureRuleName,
                hasAsResource,
                asResource);
        assignActionTask.execute();
    }
}
