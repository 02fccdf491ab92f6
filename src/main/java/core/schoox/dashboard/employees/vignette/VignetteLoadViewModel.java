/*
 * Loads pages of vignette members in the background and exposes the page, progress and a loading
 * flag as LiveData. Every executed task joins a task list and leaves it when its callback reports
 * success, error or cancellation. On success the page number carried by the task becomes the
 * current page before the data is posted. Whether list changes drive the loading flag depends on
 * the withProgress value of the latest loadData call.
 */
package core.schoox.dashboard.employees.vignette;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class VignetteLoadViewModel extends AndroidViewModel {
    public MutableLiveData<Integer> progress = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public MutableLiveData<VignetteMembersPage> dataResult = new MutableLiveData<>();
    public MutableLiveData<VignetteMembersPage> secondaryData = new MutableLiveData<>();
    private List<AsyncTask> tasks = new ArrayList<>();
    /**
     * Shared by every VignetteMembersTask that loadData starts; all three callbacks remove the
     * task first.
     */
    private VignetteTaskCallback<VignetteMembersPage, Object> loadCallback = new VignetteTaskCallback<VignetteMembersPage, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            progress.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, VignetteMembersPage data, int pageToLoad) {
            removeTask(task);
            // Set before posting, so an observer reacting to dataResult and calling getCurrentPage
            // already sees the new page.
            setCurrentPage(pageToLoad);
            dataResult.postValue(data);
        }
    };
    /**
     * This holds the withProgress value of the most recent loadData call. A finishing task also
     * updates the loading flag while it still shows loading.
     */
    private boolean showLoading;
    /**
     * Last page number reported by a successful task; 0 until the first success.
     */
    private int currentPage;

    public VignetteLoadViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        if (showLoading)
            updateLoadingState();
    }

    /**
     * Posts only when no value exists yet or the state changed; an empty task list means not
     * loading.
     */
    private void updateLoadingState() {
        boolean mustLoad = !tasks.isEmpty();
        if (loadingState.getValue() == null)
            loadingState.postValue(mustLoad);
        else if (loadingState.getValue() != mustLoad)
            loadingState.postValue(mustLoad);
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        // Example: call A with progress turns the flag true, call B without progress sets
        // showLoading false; when both finish the flag is still true, so the empty list posts
        // false.
        if (showLoading || Boolean.TRUE.equals(loadingState.getValue()))
            updateLoadingState();
    }

    public void loadData(int academyId, int membersType, int sortBy, int courseType, int offset, String key, String action, int firstCall, boolean withProgress) {
        // A later call without progress does not turn the loading flag on; earlier tasks still
        // turn it off when they finish.
        showLoading = withProgress;
        // Receives the search key, paging offset and firstCall along with the filters; the
        // callback later reports which page it loaded.
        VignetteMembersTask task = new VignetteMembersTask(academyId, membersType, sortBy, courseType, offset, key, action, firstCall, loadCallback);
        addTask(task.execute());
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
