package core.schoox.dashboard.employees.career_path;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.Career;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel to handle loading of the career paths list
 * <p>
 * It provides live data objects which emit all the new data changes found by this viewModel:
 * <p>
 * - LiveData of main content list. This list keeps in memory and updates all the main content in this module.
 * <p>
 * In case of failure while trying to load data:
 * emits an error code value of zero.
 */
public class CareerPathListViewModel extends AndroidViewModel {

    /**
     * Receives 0 on every failed load; there is no other error code.
     */
    public MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<List<Career>> careerPaths = new MutableLiveData<>();

    /**
     * Tracks in-flight tasks; isLoading is true exactly while this list is non-empty.
     */
    private List<AsyncTask> tasks = new ArrayList<>();

    public CareerPathListViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task, Boolean updateStatus) {
        tasks.add(task);
        if (updateStatus) {
            updateLoading();
        }
    }

    private void removeTask(AsyncTask task, Boolean updateStatus) {
        tasks.remove(task);
        if (updateStatus) {
            updateLoading();
        }
    }

    private void updateLoading() {
        // Posts only on change, or when no value has been set yet, to avoid redundant emissions to
        // observers.
        boolean tempLoading = !tasks.isEmpty();
        if (isLoading.getValue() == null) {
            isLoading.postValue(tempLoading);
        } else if (isLoading.getValue() != tempLoading) {
            isLoading.postValue(tempLoading);
        }
    }

    private AsyncTaskCallback<List<Career>, Object> callback = new AsyncTaskCallback<List<Career>, Object>() {
        @Override
        public void onError(android.os.AsyncTask task, Object o) {
            // Task is removed before publishing, so observers see isLoading updated first.
            removeTask(task, true);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(android.os.AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onSuccess(android.os.AsyncTask task, List<Career> paths) {
            removeTask(task, true);
            careerPaths.postValue(paths);
        }
    };

    public void loadCareerPaths(int academyId, int membersType, String sortBy, int compliance, int start, String search) {
        CareerPathListTask task;

        task = new CareerPathListTask(academyId, membersType, sortBy, compliance, start, search, this.callback);
        // The task is executed before being tracked; since callbacks run on the main thread after
        // this method returns, removal cannot precede addition.
        task.execute();
        addTask(task, true);

    }
}
