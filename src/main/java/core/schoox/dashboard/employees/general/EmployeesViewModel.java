package core.schoox.dashboard.employees.general;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.EmployeeStats;
import core.schoox.filters.SearchFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks in-flight tasks so that loading is true exactly while at least one task is still running.
 */
public class EmployeesViewModel extends AndroidViewModel {
    private List<AsyncTask> runningTasks = new ArrayList<>();
    public MutableLiveData<EmployeeStats> employees = new MutableLiveData<>();
    public MutableLiveData<Integer> failureCount = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private boolean refreshRequested = false;
    private SearchFilter filter;
    private GeneralDashboardCallback<EmployeeStats, Object> callback = new GeneralDashboardCallback<EmployeeStats, Object>() {
        @Override
        public void onError(AsyncTask asyncTask, Object o) {
            removeTask(asyncTask);
            // Each error resets failureCount to 0 rather than incrementing it.
            failureCount.postValue(0);

        }

        @Override
        public void onCancelled(AsyncTask asyncTask) {
            removeTask(asyncTask);
        }

        @Override
        public void onResult(AsyncTask asyncTask, EmployeeStats result) {
            // With a refresh requested, the stats result is dropped and a filtered dashboard load
            // starts instead; the flag is cleared only after that task is queued.
            if (refreshRequested) {
                removeTask(asyncTask);
                applyFilter(filter);
                refreshRequested = false;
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

    private void updateLoading() {
        boolean shouldLoad = !runningTasks.isEmpty();
        // Emits only on the first value or a real change, so observers never see the same loading
        // state twice in a row.
        if (loading.getValue() == null) {
            loading.postValue(shouldLoad);
        } else if (loading.getValue().booleanValue() != shouldLoad) {
            loading.postValue(shouldLoad);
        }
    }

    private void removeTask(AsyncTask task){
        runningTasks.remove(task);
        updateLoading();
    }

    public void applyFilter(SearchFilter filter){
        GeneralDashboardTask t = new GeneralDashboardTask(callback, filter);
        // execute returns this same task, so the instance stored here is the one later passed to
        // removeTask.
        addTask(t.execute());
    }

    public void loadEmployees(String key, boolean refresh, SearchFilter filter) {
        // These fields are shared across calls, so a second call before the first result
        // overwrites the refresh flag and filter used by the earlier result.
        refreshRequested = refresh;
        this.filter = filter;
        EmployeesStatsTask t = new EmployeesStatsTask(callback, key);
        addTask(t.execute());
    }

}
