/*
 * Runs an AssignGroupTask and exposes its outcome through LiveData. fetchGroups starts the task
 * and records it in runningTasks. The shared taskCallback removes the task whether it succeeds,
 * fails or is cancelled. On success the task's Integer result is posted to errorCode; on failure 0
 * is posted to successCode; observers must read the two fields that way.
 */
package core.schoox.groups;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;

import core.schoox.job_training.TrainingEvaluation;

import java.util.ArrayList;
import java.util.List;

public class GroupsViewModel extends AndroidViewModel {
    /**
     * Tasks are matched by identity, so remove finds the same object that addTask stored.
     */
    private List<AsyncTask> runningTasks = new ArrayList();

    public androidx.lifecycle.MutableLiveData<Integer> successCode = new androidx.lifecycle.MutableLiveData();
    public androidx.lifecycle.MutableLiveData<Integer> errorCode = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<Boolean> loading = new androidx.lifecycle.MutableLiveData();
    /**
     * Each handler removes its task with false, which leaves loading unchanged.
     */
    private TaskCallback<Integer, Object> taskCallback = new TaskCallback<Integer, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object failureData) {
            GroupsViewModel.this.removeTask(task, Boolean.valueOf(false));
            GroupsViewModel.this.successCode.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            GroupsViewModel.this.removeTask(task, Boolean.valueOf(false));
        }

        @Override
        public void onSuccess(AsyncTask task, Integer successData) {
            GroupsViewModel.this.removeTask(task, Boolean.valueOf(false));
            GroupsViewModel.this.errorCode.postValue(successData);
        }
    };

    public GroupsViewModel(Application application) {
        super(application);
    }

    /**
     * When updateLoadingState is true, loading is recomputed after the task is added.
     */
    private void addTask(AsyncTask task, Boolean updateLoadingState) {
        this.runningTasks.add(task);
        if (updateLoadingState.booleanValue()) {
            updateLoading();
        }
    }

    // Publishes the loading state only when it is unset or has changed
    private void updateLoading() {
        boolean hasRunningTasks = !this.runningTasks.isEmpty();
        if (this.loading.getValue() == null) {
            this.loading.postValue(Boolean.valueOf(hasRunningTasks));
        } else if (((Boolean)this.loading.getValue()).booleanValue() != hasRunningTasks) {
            this.loading.postValue(Boolean.valueOf(hasRunningTasks));
        }
    }

    private void removeTask(AsyncTask task, Boolean updateLoadingState) {
        this.runningTasks.remove(task);
        if (updateLoadingState.booleanValue()) {
            updateLoading();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Any observer still attached receives null, so errorCode observers must handle a null
        // value.
        this.errorCode.postValue(null);
    }

    public void fetchGroups(int academyId, int groupId, List<TrainingEvaluation> members, boolean allowMultiple, int maxEvaluations, String comment) {
        // execute returns the task itself, which is what gets recorded. The empty Void array
        // passes no arguments to the task.
        this.addTask(new AssignGroupTask(academyId, groupId, members, allowMultiple, maxEvaluations, comment, this.taskCallback).execute(new Void[0]), Boolean.valueOf(false));
    }

}
