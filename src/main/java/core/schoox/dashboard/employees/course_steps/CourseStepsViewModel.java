/*
 * Runs two kinds of background request and publishes their outcomes through static LiveData. One
 * request loads a course's member steps; the other reports a lecture's completion. Each load
 * starts a task and records it in runningTasks; the matching callback removes it, then posts
 * either the result or a zero update count on error. Only member callbacks refresh isLoading,
 * which reflects whether runningTasks is non-empty, step tasks included. Clearing the view model
 * cancels the tasks still recorded and posts null to both result streams.
 */
package core.schoox.dashboard.employees.course_steps;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class CourseStepsViewModel extends AndroidViewModel {
    /**
     * Static, so these values are shared by every instance of this view model and outlive it.
     * LiveData hands the last posted value to each new observer.
     */
    public static final MutableLiveData<Integer> updateCount = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /*Data*/
    private List<AsyncTask> runningTasks = new ArrayList<>();
    public static final MutableLiveData<CourseSteps> membersResult = new MutableLiveData<>();
    public static final MutableLiveData<LectureCompleteResult> stepsResult = new MutableLiveData<>();

    /*----Callbacks----*/
    private AsyncTaskCallback membersCallback = new AsyncTaskCallback<CourseSteps, Object>() {
        @Override
        public void onError(AsyncTask taskBase, Object result) {
            untrackTask(taskBase, true);
            updateCount.postValue(0);
        }

        @Override
        public void onStarted(AsyncTask taskBase) {
            untrackTask(taskBase, true);
        }

        @Override
        public void onSuccess(AsyncTask taskBase, CourseSteps result) {
            untrackTask(taskBase, true);
            membersResult.postValue(result);
        }
    };

    /**
     * Step callbacks pass false, so finishing a completion request does not by itself recompute
     * isLoading.
     */
    private AsyncTaskCallback stepsCallback = new AsyncTaskCallback<LectureCompleteResult, Object>() {
        @Override
        public void onError(AsyncTask taskBase, Object result) {
            untrackTask(taskBase, false);
            updateCount.postValue(0);
        }

        @Override
        public void onStarted(AsyncTask taskBase) {
            untrackTask(taskBase, false);
        }

        @Override
        public void onSuccess(AsyncTask taskBase, LectureCompleteResult result) {
            untrackTask(taskBase, false);
            stepsResult.postValue(result);
        }
    };

    public CourseStepsViewModel(Application application) {
        super(application);
    }

    // Only tasks flagged as course details refresh the loading indicator
    private void trackTask(AsyncTask task, Boolean isCourseDetails) {
        runningTasks.add(task);
        if (isCourseDetails) {
            updateLoadingState();
        }
    }

    /**
     * Posts only when no value has been set yet or when the computed flag differs from the current
     * value. This avoids repeated notifications of the same state.
     */
    private void updateLoadingState() {
        boolean loading = !runningTasks.isEmpty();
        if (isLoading.getValue() == null) {
            isLoading.postValue(loading);
        } else if (isLoading.getValue() != loading) {
            isLoading.postValue(loading);
        }
    }

    /**
     * List.remove on a task that is not in the list changes nothing, so untracking the same task
     * twice leaves the list as it was.
     */
    private void untrackTask(AsyncTask task, Boolean isCourseDetails) {
        runningTasks.remove(task);
        if (isCourseDetails) {
            updateLoadingState();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Not interrupted, so a lecture's completion already sent still reaches the server.
        for (AsyncTask task : new ArrayList<>(runningTasks)) {
            task.cancel(false);
        }
        // Cancelled tasks are not untracked one by one, so the list is emptied here.
        runningTasks.clear();
        // Posting null resets the shared static results, so observers attached later do not
        // receive this view model's last data.
        stepsResult.postValue(null);
        membersResult.postValue(null);
    }

    /*------------Calls--------------------------*/
    public void loadMembers(int acadId, long userId, int courseId) {
        // The task is started before it is tracked; tracking it with true recomputes isLoading.
        AsyncTask msTask = new CourseStepsDashboardTask(acadId, userId, courseId, membersCallback).execute();
        trackTask(msTask, true);
    }

    public void loadSteps(int academyId, int complete, int courseId, int lectureId, int lectureTime, long userId, int listIndex) {
        // Tracked with false, so starting a completion request does not recompute isLoading.
        // listIndex is only passed through to the task.
        AsyncTask msTask = new LectureCompleteTask(academyId, complete, courseId, lectureId, lectureTime, userId, listIndex, stepsCallback).execute();
        trackTask(msTask, false);
    }
}
