/*
 * Starts CourseListTask requests and publishes their results through static LiveData shared by
 * every instance. It keeps the running tasks in a list, and when the latest loadCourses call asked
 * for it, it turns the list's emptiness into loadingState after each add or remove. A successful
 * page also records its start offset as counter. exportCourses is a separate path that downloads
 * the course list as an xlsx file.
 */
package core.schoox.dashboard.employees.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListViewModel extends androidx.lifecycle.AndroidViewModel {

    public static final androidx.lifecycle.MutableLiveData<Integer> errorCode = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<Boolean> loadingState = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<CourseList> courseList = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<CourseList> moreCourseList = new androidx.lifecycle.MutableLiveData<>();
    private List<AsyncTask> tasks = new ArrayList<>();
    private int counter;
    /**
     * Set by every loadCourses call, so the most recent call decides whether later additions and
     * removals, including those of earlier tasks, update loadingState.
     */
    private boolean trackLoading;

    public CourseListViewModel(Application application) {
        super(application);

    }
    private void addTask(AsyncTask task) {
        tasks.add(task);
        if (trackLoading)
            updateLoading();
    }

    /**
     * Posts only when the busy state changes, or when nothing has been set yet. Example: with
     * loadingState false and one task added, isLoading is true and true is posted, while a second
     * task keeps it true and posts nothing. getValue sees only values already applied on the main
     * thread, not one still pending from postValue.
     */
    private void updateLoading() {
        boolean isLoading = !tasks.isEmpty();
        if (loadingState.getValue() == null) {
            loadingState.postValue(isLoading);
            return;
        }
        if (loadingState.getValue() != isLoading) {
            loadingState.postValue(isLoading);
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        if (trackLoading)
            updateLoading();
    }

    private AsyncTaskCallback<CourseList, Object> callback = new AsyncTaskCallback<CourseList, Object>() {
        @Override
        public void onError(@NonNull AsyncTask task, @Nullable Object typeError) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onStart(@NonNull AsyncTask task) {
            removeTask(task);
        }


        @Override
        public void onResult(@NonNull AsyncTask task, @Nullable CourseList course, int position) {
            // position is the start offset the task was created with; every page, first or later,
            // is posted to courseList.
            removeTask(task);
            setCounter(position);
            courseList.postValue(course);
        }
    };

    public void exportCourses(int membersType, int academyId, String name) {
        // The suffix means a name of "Sales" is saved as "Sales_Courses" with the xlsx type; the
        // download itself is left to SchooxUtils.downloadFile.
        name = name + "_Courses";
        String url = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?membersType=" + membersType + "&action=getAcademyCourses&page=dashboard&academyId=" + academyId + "&compliance=";
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), url, name, "xlsx", true);
    }

    public void loadCourses(int academyId, int category_id,int membersType, int sortBy, int compliance, int start, String search, int complianceDashboard, boolean trackLoading) {
        this.trackLoading = trackLoading;
        // execute() returns the task after its onPreExecute has run, and each call adds a new task
        // without cancelling earlier ones.
        addTask(new CourseListTask(academyId, category_id,membersType, sortBy, compliance, start, search, complianceDashboard, callback).execute());
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
