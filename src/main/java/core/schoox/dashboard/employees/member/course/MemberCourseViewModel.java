/*
 * Runs member course-list and dashboard loads as background tasks and publishes their results
 * through LiveData. Each started task stays in a list until one of its callbacks removes it, and
 * loading is derived from whether that list is empty. Failures post 0 to resultCode. Successes
 * post to courses or dashboard, and the course callback also records the total that getCount
 * returns.
 */
package core.schoox.dashboard.employees.member.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberDataLoader;
import core.schoox.dashboard.employees.member.MemberMarkStatus;

import java.util.ArrayList;
import java.util.List;

public class MemberCourseViewModel extends AndroidViewModel {

    /**
     * Tasks still running; its emptiness decides the loading value. Entries are added when a task
     * starts and removed in every callback path: success, failure or cancel.
     */
    private List<AsyncTask> tasks = new ArrayList<>();

    /**
     * Total passed to the last successful course load's callback; it is 0 until one succeeds.
     */
    private int count;

    public MemberCourseViewModel(Application application) {
        super(application);
    }

    /**
     * When showProgress is false the task is tracked, but loading is not re-posted. loading then
     * keeps its previous value until a callback removes the task and re-evaluates it.
     */
    private void addTask(AsyncTask task, boolean showProgress) {
        tasks.add(task);
        if (showProgress)
            updateLoading();
    }

    /**
     * Posts only when no value has been set yet or when the value changes, which avoids redundant
     * observer updates. Example: with two tasks running, one finishing leaves the list non-empty,
     * loading stays true, and nothing is posted.
     */
    private void updateLoading() {
        boolean loading = !tasks.isEmpty();
        if (this.loading.getValue() == null) {
            this.loading.postValue(loading);
        } else if (this.loading.getValue() != loading) {
            this.loading.postValue(loading);
        }
    }

    private void removeTask(AsyncTask task) {
        this.tasks.remove(task);
        updateLoading();
    }


    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<CourseListResult> courses = new MutableLiveData<>();
    public MutableLiveData<CourseStatus> courseStatus = new MutableLiveData<>();
    public MutableLiveData<MemberMarkStatus> dashboard = new MutableLiveData<>();
    public MutableLiveData<CourseSettings> details = new MutableLiveData<>();


    /**
     * Shared by every course load. Besides the result, the task reports a total count and whether
     * the page was a load-more, and onSuccess uses both.
     */
    private MemberDataLoader.UserCoursesCallback courseCallback = new MemberDataLoader.UserCoursesCallback<CourseListResult, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object param) {
            removeTask(task);
            resultCode.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, CourseListResult result, int count, boolean isLoadMore) {
            // On success the task is removed, and loading is refreshed for a load-more or when no
            // task is left running.
            tasks.remove(task);
            if (isLoadMore || tasks.isEmpty())
                updateLoading();
            setCount(count);
            courses.postValue(result);
        }
    };

    /**
     * offset, refresh, key and the sort and filter values all go to the task. The outcome arrives
     * through courseCallback.
     */
    public void loadCourses(int academyId, int categoryId, long userId, int status,
                            int dueDateMode, int required, int onlyUserRegisteredEvents, String sort, String sortBy, String key, int offset,
                            int membersType, boolean past, boolean myDashboard, boolean refresh) {
        // Progress is shown only for a refresh; other loads start the task without touching the
        // loading flag.
        addTask(new MemberDataLoader.UserCoursesTask(academyId, categoryId, membersType, userId, status, past, courseCallback, myDashboard,
                offset, refresh, key, dueDateMode, required, onlyUserRegisteredEvents, sort, sortBy).execute(), refresh);
    }

    public int getCount() {
        return count;
    }

    private MemberDataLoader.SaveUserSettingsCallback dashboardCallback = new MemberDataLoader.SaveUserSettingsCallback<MemberMarkStatus, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object param) {
            removeTask(task);
            resultCode.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, MemberMarkStatus result) {
            removeTask(task);
            dashboard.postValue(result);
        }
    };


    /**
     * usePopup decides whether loading is re-posted when the task starts. tab, compliance and the
     * marks flags are passed to the task unchanged, and the result arrives through
     * dashboardCallback.
     */
    public void loadDashboard(int academyId, int membersType, long userId, String tab, int compliance, boolean marksAll,
                              boolean marksRequired, boolean usePopup) {
        addTask(new MemberDataLoader.SaveUserSettingsTask(academyId, membersType, userId, tab, compliance, marksAll,
                marksRequired, dashboardCallback).execute(), usePopup);
    }

    public void setCount(int count) {
        this.count = count;
    }
}
