/*
 * Runs prerequisite and equivalent loads as AsyncTasks and publishes their outcomes through static
 * MutableLiveData that every instance shares. loadPrerequisites and loadEvents choose a task class
 * by mode and typeTest and register the task in runningTasks. The matching callback then removes
 * the task and posts either a result or errorCode 0. isLoading reflects whether runningTasks is
 * non-empty, but it is recomputed only when addTask or removeTask is asked to do so.
 */
package core.schoox.prerequisites;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class PrerequisitesViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * These fields are static, so observers on any screen see the same values. errorCode only ever
     * receives 0, which means observers react to the post itself rather than to the number.
     */
    public static final MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public static final MutableLiveData<PrerequisiteResponse> coursesResult = new MutableLiveData<>();
    public static final MutableLiveData<PrerequisiteResponse> eventsResult = new MutableLiveData<>();

    /**
     * Holds tasks that have started and not yet succeeded, failed or been cancelled. It drives
     * isLoading and also blocks overlapping list loads.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();

    /**
     * Passing false records the task without touching isLoading.
     */
    private void addTask(AsyncTask task, Boolean updateState) {
        runningTasks.add(task);
        if (updateState)
            updateLoadingState();
    }

    // Publishes the loading flag only when it changes
    private void updateLoadingState() {
        boolean loading = !runningTasks.isEmpty();
        // The first update always posts, because getValue is null until something has been posted.
        // postValue applies later on the main thread, so getValue can still show an older value
        // when two updates come close together.
        if (isLoading.getValue() == null) {
            isLoading.postValue(loading);
        } else if (isLoading.getValue() != loading) {
            isLoading.postValue(loading);
        }
    }

    private void removeTask(AsyncTask task, Boolean updateState) {
        runningTasks.remove(task);
        if (updateState)
            updateLoadingState();
    }

    public PrerequisitesViewModel(Application application) {
        super(application);
    }

    /**
     * The result streams are static and outlive this ViewModel, so they are reset to null here.
     * Otherwise a later observer would receive the last stale result as soon as it subscribes.
     */
    @Override
    protected void onCleared() {

        super.onCleared();
        coursesResult.postValue(null);
        eventsResult.postValue(null);

    }

    /**
     * Serves every task started by loadPrerequisites, including EventEquivalentsTask, so an
     * event-equivalents result also lands in coursesResult. Each outcome removes the task first,
     * so the guard and the loading flag are cleared before observers react.
     */
    private AsyncCallback<PrerequisiteResponse, Object> listCallback = new AsyncCallback<PrerequisiteResponse, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object error) {
            removeTask(task, true);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, PrerequisiteResponse result) {
            removeTask(task, true);
            coursesResult.postValue(result);
        }

    };


    private AsyncCallback<PrerequisiteResponse, Object> eventsCallback = new AsyncCallback<PrerequisiteResponse, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object error) {
            // Event loads are added with false, so they never turn isLoading on. Only list loads
            // start the spinner; event removals refresh it so it clears once nothing is running.
            removeTask(task, true);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, PrerequisiteResponse result) {
            removeTask(task, true);
            eventsResult.postValue(result);
        }

    };


    /**
     * Ignored while any task is still running, including one started by loadEvents, so the request
     * is dropped rather than queued. Outside prerequisite mode it runs PrerequisitesTask. In
     * prerequisite mode, typeTest 1 runs CourseEquivalentsTask, and any other value runs
     * EventEquivalentsTask with userId and token and without offset. For example, mode true with
     * typeTest 2 runs EventEquivalentsTask.
     */
    public void loadPrerequisites(int academyId, int courseId, int enrollmentId, int userId, String token, int typeTest, int offset, boolean isPrerequisiteMode) {
        if (!runningTasks.isEmpty())
            return;

        if (!isPrerequisiteMode) {
            addTask(new PrerequisitesTask(academyId, courseId, enrollmentId, typeTest, offset, listCallback).execute(), true);
        } else {
            if (typeTest == 1) {
                addTask(new CourseEquivalentsTask(academyId, courseId, offset, listCallback).execute(), true);
            } else {
                addTask(new EventEquivalentsTask(academyId, userId, token, listCallback).execute(), true);
            }
        }
    }

    /**
     * Has no running-task guard, so it can run alongside a list load. In prerequisite mode it
     * always runs CourseEquivalentsTask whatever typeTest is, and both branches register their
     * task with false so it never turns isLoading on.
     */
    public void loadEvents(int academyId, int courseId, int enrollmentId, int typeTest, int offset, boolean isPrerequisiteMode) {
        if (!isPrerequisiteMode) {
            addTask(new PrerequisitesTask(academyId, courseId, enrollmentId, typeTest, offset, eventsCallback).execute(), false);
        } else {
            addTask(new CourseEquivalentsTask(academyId, courseId, offset, eventsCallback).execute(), false);
        }
    }
}
