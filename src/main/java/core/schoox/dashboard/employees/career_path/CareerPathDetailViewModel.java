package core.schoox.dashboard.employees.career_path;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel to handle loading of the dashboard through AsyncTask for MembersList
 * <p>
 * It provides live data objects which emit all the new data changes found by this viewModel:
 * <p>
 * - LiveDAta of a placeholder. This Object emits() a MembersState with the MembersList  fragment for an immediate update
 *   when loading tasks have been initialized.
 *
 * - LiveData of main content list. This list keeps in memory and updates all the main content in this module.
 * <p>
 * In case of failure while trying to load data:
 * emits an error code value of zero.
 */
public class CareerPathDetailViewModel extends AndroidViewModel {

    /**
     * Untyped LiveData; it receives MembersState objects from onSuccess.
     */
    public MutableLiveData detail = new MutableLiveData();
    public MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<MembersState> placeholder = new MutableLiveData<>();

    /**
     * Tasks are tracked here but no loading flag is derived from them; isLoading is never set by
     * this class.
     */
    private List<AsyncTask> tasks = new ArrayList<>();
    private AsyncTaskProgressCallback<MembersState, Object> callback = new AsyncTaskProgressCallback<MembersState, Object>() {
        @Override
        public void onError(android.os.AsyncTask task, Object o) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(android.os.AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onProgress(MembersState membersState) {
            // Emits the empty placeholder state before the network result arrives.
            placeholder.postValue(membersState);
        }

        @Override
        public void onSuccess(AsyncTask task, MembersState detail) {
            removeTask(task);
            // Qualified with the outer class because the parameter shadows the detail field.
            CareerPathDetailViewModel.this.detail.postValue(detail);
        }
    };

    public CareerPathDetailViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        for (AsyncTask task : new ArrayList<>(tasks)) {
            task.cancel(true);
        }
        tasks.clear();
        super.onCleared();
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
    }

    public void loadCareerPath(MembersListFragment parent, int academyId, String sType,
                               String sAboveUnit, String sUnit, String sJob, int all, String search, int order, String sorting, int sortingType, int jobId,
                               int memberType, int dueDate, boolean enabled, String language, int tpGroupId) {
        CareerPathDetailTask task;

        task = new CareerPathDetailTask(parent, academyId, sType, sAboveUnit, sUnit, sJob, all, search, order, sorting, sortingType, jobId, memberType, dueDate, enabled, language, tpGroupId,
                callback);
        task.execute();
        addTask(task);
    }
}
