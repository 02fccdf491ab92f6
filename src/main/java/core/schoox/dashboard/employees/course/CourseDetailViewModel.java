/*
 * Starts CourseDetailTask requests and republishes their outcome through static LiveData fields,
 * which every instance and observer of this class shares. The callback drops a finished, failed or
 * cancelled task from the list of running tasks and posts the placeholder detail, the final detail
 * or an error code of 0. onCleared cancels whatever is still running.
 */
package core.schoox.dashboard.employees.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailViewModel extends androidx.lifecycle.AndroidViewModel {


    /**
     * Static, so a value posted by one view model instance reaches observers of any other; every
     * failure posts the same 0.
     */
    public static final androidx.lifecycle.MutableLiveData<Integer> errorCode = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<Boolean> loadingState = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<CourseDetail> loadingDetail = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Receives each successful CourseDetail; because postValue is used, two results posted before
     * the main thread runs deliver only the later one.
     */
    public static final androidx.lifecycle.MutableLiveData courseDetail = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Holds the tasks started by loadDetail until their callback arrives, so onCleared can cancel
     * them.
     */
    private List<AsyncTask> tasks = new ArrayList<>();



    public CourseDetailViewModel(Application application) {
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
        super.onCleared();
        // cancel(true) also interrupts a running background thread; the task's onCancelled arrives
        // later, and its removeTask call finds the list already cleared.
        for (AsyncTask task : new ArrayList<>(tasks)) {
            task.cancel(true);
        }
        tasks.clear();
    }


    private CourseDetailCallback<CourseDetail, Object> callback = new CourseDetailCallback<CourseDetail, Object>() {
        @Override
        public void onError(@NonNull AsyncTask task, @Nullable Object typeError) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(@NonNull AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onLoading(@Nullable CourseDetail detail) {
            // Called from onPreExecute inside execute(), before loadDetail has added the task to
            // the list, so it leaves the list alone.
            loadingDetail.postValue(detail);
        }

        @Override
        public void onSuccess(@NonNull AsyncTask task, @Nullable CourseDetail detail) {
            removeTask(task);
            courseDetail.postValue(detail);
        }
    };


    public void loadDetail(CourseMembersFragment fragment,int academyId, String unitId, String jobId, int all, String search, int order, String sorting, int sortingType,  int courseId, int membersType, int dueDate, boolean isDetailed, String typeId, String aboveUnitId) {
        // execute() returns the task itself, which is what gets tracked. Earlier requests are not
        // cancelled, so several can be in flight and each posts its own result.
        addTask(new CourseDetailTask(fragment, academyId, unitId, jobId, all, search, order, sorting,  sortingType, courseId, membersType, dueDate, isDetailed, typeId, aboveUnitId, callback).execute());
    }
}
