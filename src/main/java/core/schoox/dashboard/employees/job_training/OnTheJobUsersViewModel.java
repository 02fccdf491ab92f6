/*
 * Runs on-the-job training user requests and publishes their outcome through static LiveData.
 * loadUsers executes an OnTheJobUsersTask and adds it to the tasks list with notifyLoading true.
 * The callback that ends the task removes it and posts the DashboardEvent to users, or 0 to
 * failure. Every add and remove made here passes true, so loading is recomputed at each step and
 * reflects whether any task is still running.
 */
package core.schoox.dashboard.employees.job_training;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.job_training_new.JobTrainingResponseParser;
import core.schoox.job_training_new.TrainingLists;

import java.util.ArrayList;
import java.util.List;

public class OnTheJobUsersViewModel extends AndroidViewModel {
    public static final MutableLiveData<TrainingLists> trainings = new MutableLiveData<>();
    public static final MutableLiveData<Integer> failure = new MutableLiveData<>();
    public static final MutableLiveData<DashboardEvent> usersResult = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Declared with a raw type, so it accepts any value; usersCallback posts a DashboardEvent
     * here.
     */
    public static final MutableLiveData users = new MutableLiveData<>();
    private List<AsyncTask> tasks = new ArrayList<>();
    private JobTrainingResponseParser.ResultCallback<TrainingLists, Object> trainingsCallback
            = new JobTrainingResponseParser.ResultCallback<TrainingLists, Object>() {
        @Override
        public void onSuccess(AsyncTask task, TrainingLists data) {
            removeTask(task, true);
            trainings.postValue(data);
        }

        @Override
        public void onError(AsyncTask task, Object errorCode) {
            removeTask(task, true);
            failure.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task, true);
        }
    };

    private TaskListener<DashboardEvent, Object> usersCallback = new TaskListener<DashboardEvent, Object>() {

        @Override
        public void onResult(AsyncTask task, DashboardEvent event) {
            removeTask(task, true);
            users.postValue(event);
        }

        @Override
        public void onError(AsyncTask task, Object errorCode) {
            removeTask(task, true);
            failure.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task, true);
        }
    };

    public OnTheJobUsersViewModel(Application application) {
        super(application);
    }

    /**
     * notifyLoading is unboxed in the if, so it must not be null.
     */
    private void addTask(AsyncTask task, Boolean notifyLoading) {
        this.tasks.add(task);
        if (notifyLoading) {
            updateLoading();
        }
    }

    /**
     * Posts only on first use or when the value changes. With tasks A and B running, A finishing
     * leaves B, so true is kept and nothing is posted. B finishing empties the list and posts
     * false.
     */
    private void updateLoading() {
        boolean value = !tasks.isEmpty();
        if (loading.getValue() == null) {
            loading.postValue(value);
        } else if (loading.getValue() != value) {
            loading.postValue(value);
        }
    }

    private void removeTask(AsyncTask task, Boolean notifyLoading) {
        this.tasks.remove(task);
        if (notifyLoading) {
            updateLoading();
        }
    }

    public void loadUsers(JobTrainingMembersFragment group, long academyId, int jobId, String type, String aboveUnit, String unit,
                          String job, int offset, String key, String sortBy, String sort, String filterBy, int dueDate, boolean reportEnabled, int pageSize, int jobTrainingType) {
        // execute returns the task itself, so the instance stored here is the one that
        // usersCallback later removes.
        addTask(new OnTheJobUsersTask(group, academyId, jobId, type, aboveUnit, unit, job, offset, key, sortBy, sort, filterBy, dueDate, reportEnabled, usersCallback, pageSize, jobTrainingType).execute(new String[0]), true);
    }
}
