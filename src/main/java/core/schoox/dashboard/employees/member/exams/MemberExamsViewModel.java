package core.schoox.dashboard.employees.member.exams;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs exam page loads and shows loading through LiveData, tracking the tasks that are in flight.
 */
public class MemberExamsViewModel extends AndroidViewModel {
    public MutableLiveData<Integer> errors = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    public MutableLiveData<ExamPage> examPage = new MutableLiveData<>();

    /**
     * Taken from the most recent load call, so a later load without progress stops loading updates
     * for tasks that are already running, except when the last of them finishes.
     */
    private boolean reportLoading;
    private Boolean postedLoading;
    private int pageIndex;

    private List<AsyncTask> runningTasks = new ArrayList<>();

    public MemberExamsViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        if (reportLoading) {
            updateLoading();
        }
    }

    /**
     * Posts only when the loading state actually changes, or when there is no value yet, so
     * observers don't re-run the same visibility change.
     */
    private void updateLoading() {
        boolean isLoading = !runningTasks.isEmpty();

        if (postedLoading == null) {
            postedLoading = isLoading;
            loadingState.postValue(isLoading);
        } else if (postedLoading != isLoading) {
            postedLoading = isLoading;
            loadingState.postValue(isLoading);
        }
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoading();
    }

    private MemberDataLoader.ExamsCallback<ExamPage, Object> taskCallback = new MemberDataLoader.ExamsCallback<ExamPage, Object>() {

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onFailure(AsyncTask task, Object carrier) {
            removeTask(task);
            errors.postValue(0);
        }

        // Unlike cancel and failure, success updates loading only when reporting is on or no task
        // is left running. The page index is set before the page is posted so the observer reads
        // the matching index.
        @Override
        public void onSuccess(AsyncTask task, ExamPage result, int pageIndex) {
            runningTasks.remove(task);
            if (reportLoading || runningTasks.isEmpty()) updateLoading();

            setPageIndex(pageIndex);
            examPage.postValue(result);
        }
    };

    public void loadExams(int academyId, int categoryId, long userId, int status, String sort, String sortBy, String key,
                          int offset, int membersType, boolean past, boolean myDashboard, boolean reportLoading) {
        this.reportLoading = reportLoading;

        AsyncTask task = new MemberDataLoader.ExamsTask(academyId, categoryId, membersType, userId, status,
                past, taskCallback, myDashboard, offset, key, sort, sortBy).execute(new String[0]);
        addTask(task);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
