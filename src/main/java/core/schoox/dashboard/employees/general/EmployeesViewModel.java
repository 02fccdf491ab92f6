/*
 * Holds employee dashboard state as LiveData and starts the background tasks that fill it.
 * loadEmployees and applyFilter each start a task and register it in runningTasks. One shared
 * callback unregisters a task when it finishes, fails or is cancelled. loading is posted true
 * while any task is registered and false once none remain. Stats results go to employees unless
 * their call asked for a refresh, in which case a GeneralDashboardTask with that call's filter
 * runs instead; each error raises failureCount.
 */
package core.schoox.dashboard.employees.general;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.EmployeeStats;
import core.schoox.filters.SearchFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeesViewModel extends AndroidViewModel {
    private List<AsyncTask> runningTasks = new ArrayList<>();
    public MutableLiveData<EmployeeStats> employees = new MutableLiveData<>();
    public MutableLiveData<Integer> failureCount = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Null until the first update, so the first loading state is always posted; after that a value
     * is posted only when it changes.
     */
    private Boolean lastLoading;
    /**
     * Running total of errors for the life of this view model; nothing here resets it.
     */
    private int failures;
    /**
     * Entries are keyed by task instance and exist only for stats tasks started by loadEmployees.
     */
    private Map<AsyncTask, Boolean> refreshByTask = new HashMap<>();
    private Map<AsyncTask, SearchFilter> filterByTask = new HashMap<>();
    private GeneralDashboardCallback<EmployeeStats, Object> callback = new GeneralDashboardCallback<EmployeeStats, Object>() {
        @Override
        public void onError(AsyncTask asyncTask, Object o) {
            removeTask(asyncTask);
            // Each error increments failureCount.
            failureCount.postValue(++failures);

        }

        @Override
        public void onCancelled(AsyncTask asyncTask) {
            removeTask(asyncTask);
        }

        @Override
        public void onResult(AsyncTask asyncTask, EmployeeStats result) {
            // When this task's call asked for a refresh, the stats result is dropped and a
            // dashboard load with that call's filter starts instead.
            Boolean refresh = refreshByTask.get(asyncTask);
            SearchFilter taskFilter = filterByTask.get(asyncTask);
            if (Boolean.TRUE.equals(refresh)) {
                removeTask(asyncTask);
                // The finished task is removed before the new one is added, so when it was the
                // only task loading is posted false and then true.
                applyFilter(taskFilter);
            } else {
                removeTask(asyncTask);
                employees.postValue(result);
            }

        }
    };

    public EmployeesViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        updateLoading();
    }

    /**
     * Example: two tasks start, so true is posted once. The first finishes and nothing is posted.
     * The second finishes and false is posted.
     */
    private void updateLoading() {
        boolean shouldLoad = !runningTasks.isEmpty();
        if (lastLoading == null) {
            lastLoading = shouldLoad;
            loading.postValue(shouldLoad);
        } else if (lastLoading.booleanValue() != shouldLoad) {
            lastLoading = shouldLoad;
            loading.postValue(shouldLoad);
        }
    }

    private void removeTask(AsyncTask task){
        runningTasks.remove(task);
        refreshByTask.remove(task);
        filterByTask.remove(task);
        updateLoading();
    }

    public void applyFilter(SearchFilter filter){
        GeneralDashboardTask t = new GeneralDashboardTask(callback, filter);
        // execute returns the task itself, so the running task is what gets registered. It has no
        // map entries, so its result goes straight to employees.
        addTask(t.execute());
    }

    public void loadEmployees(String key, boolean refresh, SearchFilter filter) {
        // Each task keeps the refresh flag and filter of its own call, so a second call before
        // the first result does not change the settings used by the earlier result.
        EmployeesStatsTask t = new EmployeesStatsTask(callback, key);
        // The maps are filled before execute so the entries exist when onResult looks them up.
        refreshByTask.put(t, refresh);
        filterByTask.put(t, filter);
        addTask(t.execute());
    }

}
