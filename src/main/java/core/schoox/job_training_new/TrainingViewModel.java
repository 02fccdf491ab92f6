/*
 * Runs member-list requests as background tasks and publishes their results through static
 * LiveData fields shared by every instance and observer. loadTasks starts a JobTrainingUsersTask
 * with membersCallback and records it in runningTasks. Each callback outcome removes the task
 * again, and the loading flag is recomputed after each add and remove. A successful member load
 * posts its UsersResponse to membersData, while taskCallback posts option lists to taskData in the
 * same way.
 */
package core.schoox.job_training_new;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class TrainingViewModel extends AndroidViewModel {
    public static final MutableLiveData<Integer> countData = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    public static final MutableLiveData<TrainingLists> taskData = new MutableLiveData<>();
    public static final MutableLiveData<UsersResponse> membersData = new MutableLiveData<>();

    /**
     * Tasks still in flight; an empty list means nothing is loading.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();

    public TrainingViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task, Boolean showLoading) {
        runningTasks.add(task);
        if (showLoading) {
            updateLoadingState();
        }
    }

    private void updateLoadingState() {
        boolean isLoading = !runningTasks.isEmpty();

        // Posts only when there is no value yet or the flag has flipped, so observers do not get
        // the same value twice in a row. postValue also allows this to be called from any thread.
        if (loadingData.getValue() == null)
            loadingData.postValue(isLoading);
        else if (loadingData.getValue() != isLoading)
            loadingData.postValue(isLoading);
    }

    private void removeTask(AsyncTask task, Boolean showLoading) {
        runningTasks.remove(task);

        if (showLoading)
            updateLoadingState();
    }

    private JobTrainingResponseParser.ResultCallback<TrainingLists, Object> taskCallback =
            new JobTrainingResponseParser.ResultCallback<TrainingLists, Object>() {

                @Override
                public void onError(AsyncTask task, Object error) {
                    removeTask(task, true);
                    // On failure, observers of the count receive 0.
                    countData.postValue(0);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    removeTask(task, true);
                }

                @Override
                public void onSuccess(AsyncTask task, TrainingLists result) {
                    removeTask(task, true);
                    taskData.postValue(result);
                }
            };

    /**
     * Callback for member loads: each outcome removes the task, and success publishes the result.
     */
    private JobTrainingResponseParser.ResultCallback<UsersResponse, Object> membersCallback =
            new JobTrainingResponseParser.ResultCallback<UsersResponse, Object>() {

                @Override
                public void onError(AsyncTask task, Object error) {
                    removeTask(task, true);
                }

                @Override
                public void onCancel(AsyncTask task) {
                    removeTask(task, true);
                }

                @Override
                public void onSuccess(AsyncTask task, UsersResponse result) {
                    removeTask(task, true);
                    membersData.postValue(result);
                }
            };

    public void loadTasks(JobTrainingMembersFragment fragment, int jtAcadId, int jtId, String unit, String job, String type,
                          String above_unit, int offset, String searchText, boolean isPaging, int jobTrainingType) {

        JobTrainingResponseParser.JobTrainingUsersTask task =
                new JobTrainingResponseParser.JobTrainingUsersTask(
                        fragment, jtAcadId, jtId, unit, job, type, above_unit, offset, searchText, isPaging, jobTrainingType, membersCallback
                );

        // AsyncTask.execute returns the same task object, and that object is tracked here and
        // later removed by the callback.
        addTask(task.execute(), true);
    }
}
