/*
 * Runs the dashboard's training-totals and academy-trainings requests and publishes their outcomes
 * through static LiveData. Each load method records the notifyLoading flag, executes a task and
 * adds it to the tasks list. The matching callback removes the task when it succeeds, fails or is
 * cancelled, then posts the data, or 0 to failure. While notifyLoading is set, each add and remove
 * recomputes loading from whether any task is still listed. exportTrainings builds a download URL
 * and hands it directly to SchooxUtils.downloadFile, with no task.
 */
package core.schoox.dashboard.employees.job_training;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class DashboardTrainingsViewModel extends AndroidViewModel {
    /**
     * These fields are static, so every instance of this view model posts to and is observed
     * through the same LiveData objects.
     */
    public static final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public static final MutableLiveData<Integer> failure = new MutableLiveData<>();
    public static final MutableLiveData<TrainingsResponse> totals = new MutableLiveData<>();
    public static final MutableLiveData<TrainingsResponse> trainings = new MutableLiveData<>();
    public static final MutableLiveData<String> academyTrainings = new MutableLiveData<>();
    /**
     * Holds the tasks that have started but have not yet reached a callback; loading depends only
     * on whether this list is empty.
     */
    private List<AsyncTask> tasks = new ArrayList<>();
    /**
     * A single flag for the whole model, overwritten by each load call. The most recent call
     * therefore decides whether finishing an earlier task updates loading.
     */
    private boolean notifyLoading;
    private int totalCount;

    private ProgressTaskCallback<TrainingsResponse, Object> totalsCallback = new ProgressTaskCallback<TrainingsResponse, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            failure.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        // The code argument is the startLazy value that TrainingTotalsTask passes back, stored as
        // totalCount. For example, loadTotals with startLazy 20 makes getTotalCount return 20 once
        // the response arrives.
        @Override
        public void onProgress(AsyncTask task, TrainingsResponse data, int code) {
            removeTask(task);
            setTotalCount(code);
            totals.postValue(data);
        }
    };

    private TaskCallback<String, Object> academyTrainingsCallback = new TaskCallback<String, Object>() {

        @Override
        public void onSuccess(AsyncTask task, String data) {
            removeTask(task);
            academyTrainings.postValue(data);
        }

        @Override
        public void onError(AsyncTask task, Object errorCode) {
            removeTask(task);
            failure.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }
    };

    public DashboardTrainingsViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        if (notifyLoading) {
            updateLoading();
        }

    }

    /**
     * Posts only on first use or when the value changes. With two tasks running, the first to
     * finish leaves one task, so the value stays true and nothing is posted. The second makes the
     * list empty, so false is posted.
     */
    private void updateLoading() {
        boolean value = !tasks.isEmpty();
        if (loading.getValue() == null) {
            loading.postValue(value);
        } else {
            if (loading.getValue() != value) {
                loading.postValue(value);
            }
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        if (notifyLoading) {
            updateLoading();
        }
    }

    /**
     * The file name gets the suffix "_Trainings" and is fetched as xlsx. userId is sent as
     * membersType, and the search text is escaped with Uri.encode.
     */
    public void exportTrainings(int userId, int academyId, String name, int sorting, String search) {
        name = name + "_Trainings";
        String url = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?membersType=" + userId +
                "&action=getAcademyTrainings&page=dashboard&sorting=" + sorting + "&search=" + Uri.encode(search) + "&academyId=" + academyId;
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), url, name, "xlsx", true);
    }

    public void loadTotals(int academyId, int categoryId, int sortBy, int compliance, int startLazy, String search, boolean notifyLoading) {
        this.notifyLoading = notifyLoading;
        // AsyncTask.execute returns the task itself, so the list holds the same instance that the
        // callback later removes.
        addTask(new TrainingTotalsTask(academyId, categoryId, sortBy, compliance, startLazy, search, totalsCallback).execute());
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void loadAcademyTrainings(int academyId, String search, int sorting, boolean notifyLoading) {
        this.notifyLoading = notifyLoading;
        addTask(new AcademyTrainingsTask(academyId, search, sorting, academyTrainingsCallback).execute());
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


}
