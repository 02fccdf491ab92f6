/*
 * Runs vignette dashboard loads in the background and reports their outcome through LiveData
 * fields that observers watch. Each started AsyncTask goes into a task list, and its callback
 * removes it again on success, error or cancel. After each removal the loading flag is recomputed
 * from whether that list is empty. The search callback posts the item it is handed before the task
 * runs into result and the loaded item into items, while training lists go to a static field
 * shared by every instance; errors reset progress to zero.
 */
package core.schoox.dashboard.employees.vignette;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.job_training_new.JobTrainingResponseParser;
import core.schoox.job_training_new.TrainingLists;

import java.util.ArrayList;
import java.util.List;

public class VignetteListViewModel extends AndroidViewModel {
    /**
     * Static, so all instances of this view model and all of their observers share this single
     * value.
     */
    public static final MutableLiveData<TrainingLists> jobTrainingData = new MutableLiveData<>();
    private List<AsyncTask> tasks = new ArrayList<>();
    /**
     * Raw type; the search callback posts the VignetteItem it receives on success here.
     */
    public MutableLiveData items = new MutableLiveData<>();
    public MutableLiveData<Integer> progress = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public MutableLiveData<VignetteItem> result = new MutableLiveData<>();
    /**
     * Handed to every VignetteDashboardTask started by loadData; each terminal path removes its
     * task, so the list holds only tasks still running.
     */
    private VignetteLoadCallback<VignetteItem, Object> searchCallback = new VignetteLoadCallback<VignetteItem, Object>() {
        @Override
        public void onPreExecute(VignetteItem values) {
            // Posted before the task's result, so observers of result see this value ahead of the
            // final items.
            result.postValue(values);
        }

        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task, true);
            progress.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, VignetteItem data) {
            removeTask(task, true);
            items.postValue(data);
        }
    };
    private JobTrainingResponseParser.ResultCallback<TrainingLists, Object> jobTrainingCallback = new JobTrainingResponseParser.ResultCallback<TrainingLists, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task, true);
            progress.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, TrainingLists data) {
            removeTask(task, true);
            jobTrainingData.postValue(data);
        }
    };

    public VignetteListViewModel(Application application) {
        super(application);
    }

    /**
     * Records a started task; the loading flag is recomputed here only when withProgress is true.
     */
    private void addTask(AsyncTask task, Boolean withProgress) {
        tasks.add(task);
        if (withProgress)
            updateLoadingState();
    }

    /**
     * Loading means at least one task is listed; a value is posted only when none exists yet or it
     * differs, so a run of calls with the same state emits nothing. Example: one task left, flag
     * true; it finishes, the list empties and false is posted once.
     */
    private void updateLoadingState() {
        boolean mustLoad = !tasks.isEmpty();
        // The null check must come first: comparing a null Boolean with a boolean would unbox it
        // and throw.
        if (loadingState.getValue() == null)
            loadingState.postValue(mustLoad);
        else if (loadingState.getValue() != mustLoad)
            loadingState.postValue(mustLoad);
    }

    /**
     * Removing a task that is not listed leaves the list as it was.
     */
    private void removeTask(AsyncTask task, Boolean updateLoading) {
        tasks.remove(task);
        if (updateLoading)
            updateLoadingState();
    }


    /**
     * Starts passes false, so starting a dashboard task never turns the loading flag on; only a
     * finishing task recomputes it.
     */
    public void loadData(MemberSelectionFragment fragment, int academyId, String sType, String sAboveUnit, String sUnit, String sJob, int offset, String key, String sortBy, String sortByType, int vignetteId, int membersType, String action, boolean reset) {

        VignetteDashboardTask dashboardTask = new VignetteDashboardTask(fragment, academyId, sType, sAboveUnit, sUnit, sJob, offset, key, sortBy, sortByType, vignetteId, membersType, action, reset, searchCallback);
        // execute() returns the task itself, the same object the callbacks later pass to
        // removeTask.
        addTask(dashboardTask.execute(), false);
    }


}
