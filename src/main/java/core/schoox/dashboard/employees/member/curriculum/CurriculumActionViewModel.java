/*
 * Holds the LiveData for one member's curriculum page and mark-status summary, both fetched by
 * MemberDataLoader background tasks. loadDetail and loadSummary build a task, execute it and
 * register it in runningTasks. Each callback removes its task, recomputes loading, and then posts
 * the result, or posts 0 to errorCode on failure. The offset from a successful page load is stored
 * before the page is posted. trackLoading is one flag shared by both load methods, and it only
 * governs whether starting a task updates loading.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberDataLoader;
import core.schoox.dashboard.employees.member.MemberMarkStatus;

import java.util.ArrayList;
import java.util.List;

public class CurriculumActionViewModel extends AndroidViewModel {
    /**
     * Tasks that have started and have not yet reported success, failure or cancel; whether this
     * list is empty is what loading reports.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();
    public MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<CurriculaPage> detail = new MutableLiveData<>();
    public MutableLiveData<MemberMarkStatus> summary = new MutableLiveData<>();
    /**
     * Offset reported by the last successful detail load, or the value last passed to setOffset.
     */
    private int offset;
    public MutableLiveData<ProgressResponse> progressAlert = new MutableLiveData<>();
    /**
     * Applies to the most recent load call: a later call with false stops addTask from updating
     * loading.
     */
    private boolean trackLoading;

    /**
     * Receives the outcome of UserCurriculumTask; every branch first drops the task so loading can
     * fall back to false.
     */
    private MemberDataLoader.UserCurriculumCallback<CurriculaPage, Object> detailCallback = new MemberDataLoader.UserCurriculumCallback<CurriculaPage, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            removeTask(task);
            // Failure reports code 0 with no detail about the cause, while cancel posts nothing
            // beyond the loading change.
            errorCode.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, CurriculaPage page, int offset) {
            // The task is removed through removeTask, so loading is updated on success whatever
            // trackLoading is.
            removeTask(task);
            // The offset is stored before detail is posted, so observers of detail can already read
            // getOffset().
            setOffset(offset);
            CurriculumActionViewModel.this.detail.postValue(page);
        }
    };

    /**
     * Same shape as detailCallback but for SaveUserSettingsTask; success posts the
     * MemberMarkStatus to summary.
     */
    private MemberDataLoader.SaveUserSettingsCallback<MemberMarkStatus, Object> summaryCallback = new MemberDataLoader.SaveUserSettingsCallback<MemberMarkStatus, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, MemberMarkStatus memberMarkStatus) {
            removeTask(task);
            CurriculumActionViewModel.this.summary.postValue(memberMarkStatus);
        }
    };

    public CurriculumActionViewModel(Application application) {
        super(application);
    }

    /**
     * AsyncTask.execute returns the task itself, so the instance stored here is the one the
     * callbacks later hand back to removeTask.
     */
    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        if (trackLoading)
            updateLoading();
    }

    /**
     * Posts only on a change or when loading has no value yet, e.g. first task added -> null ->
     * posts true. postValue is applied later on the main thread, so getValue can still return the
     * previous value while a post is pending.
     */
    private void updateLoading() {
        boolean hasTasks = !runningTasks.isEmpty();

        if (this.loading.getValue() == null) {
            this.loading.postValue(hasTasks);
        } else if (this.loading.getValue() != hasTasks) {
            this.loading.postValue(hasTasks);
        }
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoading();
    }

    /**
     * The arguments reach UserCurriculumTask in a different order than this method takes them
     * (membersType before userId, offset after myDashboard), so check both signatures when adding
     * a parameter.
     */
    public void loadDetail(int academyId, int categoryId, long userId, int status, int onlyUserRegisteredEvents,
                           String sort, String sortBy, String key, int offset, int membersType,
                           boolean past, boolean myDashboard, boolean trackLoading) {
        // Decides only whether starting this task updates loading; finished tasks always do.
        this.trackLoading = trackLoading;
        MemberDataLoader.UserCurriculumTask task = new MemberDataLoader.UserCurriculumTask(
                academyId, categoryId, membersType, userId, status, past,
                detailCallback, myDashboard, offset, key, onlyUserRegisteredEvents, sort, sortBy);
        addTask(task.execute());
    }

    public int getOffset() {
        return offset;
    }

    public void loadSummary(int academyId, int membersType, long userId, String tab,
                            int compliance, boolean marksAll, boolean marksRequired,
                            boolean trackLoading) {
        // Overwrites the flag left by any earlier loadDetail or loadSummary call.
        this.trackLoading = trackLoading;
        MemberDataLoader.SaveUserSettingsTask task = new MemberDataLoader.SaveUserSettingsTask(
                academyId, membersType, userId, tab, compliance, marksAll, marksRequired,
                summaryCallback);
        addTask(task.execute());
    }

    /**
     * Called from detailCallback before detail is posted; a caller may also set it directly.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
