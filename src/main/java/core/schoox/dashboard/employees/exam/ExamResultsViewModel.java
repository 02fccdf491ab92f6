/*
 * Runs ExamDetailTask loads of one exam's results and publishes them through static LiveData
 * shared by all instances. onPreExecute pushes an item to finishedItem before a task runs,
 * onSuccess pushes the finished result to results, and errors only reset progress. Recorded tasks
 * are cancelled when the model is cleared, but the static values persist for the next instance.
 */
package core.schoox.dashboard.employees.exam;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class ExamResultsViewModel extends AndroidViewModel {

    /**
     * Raw type, so observers must cast the value to ExamDetailResult.
     */
    public static final MutableLiveData results = new MutableLiveData<>();
    public static final MutableLiveData<Integer> progress = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public static final MutableLiveData<ExamDetailResult> finishedItem = new MutableLiveData<>();
    private List<AsyncTask> tasks = new ArrayList<>();

    private ExamDetailCallback<ExamDetailResult, Object> taskListener = new ExamDetailCallback<ExamDetailResult, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            progress.setValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onPreExecute(ExamDetailResult event) {
            finishedItem.setValue(event);
        }

        @Override
        public void onSuccess(AsyncTask task, ExamDetailResult result) {

            removeTask(task);
            results.setValue(result);
        }
    };

    public ExamResultsViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
    }

    @Override
    protected void onCleared() {
        // Iterates over a copy so the loop is unaffected if a callback removes a task from the
        // list meanwhile; cancel(true) also lets a running task's thread be interrupted.
        for (AsyncTask task : new ArrayList<>(tasks)) {
            task.cancel(true);
        }
        tasks.clear();
        super.onCleared();
    }

    /**
     * The fragment and every filter, sort and paging argument go straight to the task; nothing
     * here cancels an earlier load, so overlapping calls each publish their own result.
     */
    public void loadExamResults(EmployeeExamFragment employeeExamFragment, int academyId, String sType, String sAboveUnit, String sUnit, String sJob, int all, String search, int order, String sorting, int sortingType, int examId, int membersType, int dueDate, boolean keepExisting){
        ExamDetailTask examResultTask = new ExamDetailTask(employeeExamFragment, academyId, sType, sAboveUnit, sUnit, sJob, all, search, order, sorting, sortingType, examId, membersType, dueDate, keepExisting, taskListener);
        addTask(examResultTask.execute());
    }
}
