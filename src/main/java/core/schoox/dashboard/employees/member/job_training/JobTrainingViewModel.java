package core.schoox.dashboard.employees.member.job_training;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts one JobTrainingsTask per load and tracks the running ones. Starting or finishing a task
 * updates loading when trackTasks is set; otherwise only a failure, a cancel or the last task to
 * finish does.
 */
public class JobTrainingViewModel extends AndroidViewModel {

    public MutableLiveData<JobTrainingPage> items;
    private int offset;
    private List<AsyncTask> runningTasks;
    public MutableLiveData<Integer> tasksCount;
    public MutableLiveData<Boolean> loading;
    private boolean trackTasks;


    public JobTrainingViewModel(Application application) {
        super(application);
        this.runningTasks = new ArrayList<>();
        this.tasksCount = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        this.items = new MutableLiveData<>();
    }

    private MemberDataLoader.JobTrainingsCallback<JobTrainingPage, Object> taskCallback = new MemberDataLoader.JobTrainingsCallback<JobTrainingPage, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object object) {
            removeTask(task);
            tasksCount.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, JobTrainingPage result, int offset) {
            // Loading is recomputed only when tracking is on or no task is left running.
            runningTasks.remove(task);
            if (trackTasks || runningTasks.isEmpty()) {
                updateLoadingState();
            }
            // The offset reported by the finished task overwrites the stored offset before the
            // page is published.
            setOffset(offset);
            items.postValue(result);
        }
    };

    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        if (trackTasks) {
            updateLoadingState();
        }
    }

    /**
     * Only posts a new value when loading is unset or differs, so observers are not notified twice
     * with the same state.
     */
    private void updateLoadingState() {
        boolean isLoading = !runningTasks.isEmpty();
        if (loading.getValue() == null) {
            loading.postValue(isLoading);
        } else {
            if (loading.getValue() != isLoading) {
                loading.postValue(isLoading);
            }
        }
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoadingState();
    }

    public void loadItems(int academyId, int categoryId, long userId, int status, String sort, String sortBy, String key, int offset, int membersType, boolean past, boolean myDashboard, boolean trackTasks) {
        // This flag applies to every callback that arrives later, including tasks that earlier
        // calls started with a different setting.
        this.trackTasks = trackTasks;
        MemberDataLoader.JobTrainingsTask task = new MemberDataLoader.JobTrainingsTask(academyId, categoryId, membersType, userId, status, past, this.taskCallback, myDashboard, offset, key, sort, sortBy);
        addTask(task.execute());
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

}
