/*
 * Starts a background load of curriculum details and publishes the outcome through LiveData fields
 * that are static, so every instance of this view model and every observer share the same streams.
 * startLoad builds a CurriculumDetailTask from the caller's filters and this view model's
 * callback, then records the running task. The callback removes the task again on success, error
 * or cancellation and posts the result or a status. onCleared cancels whatever is still recorded,
 * so tasks do not outlive the view model.
 */
package core.schoox.dashboard.employees.curricula;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class CurriculaViewModel2 extends AndroidViewModel {

    /**
     * Receives the detail object from a successful load; it is untyped, so observers must cast the
     * value themselves.
     */
    public static final MutableLiveData resultLiveData = new MutableLiveData<>();
    /**
     * This class posts only 0 here, when a load reports an error.
     */
    public static final MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public static final MutableLiveData<CurriculumDetailResult> failureLiveData = new MutableLiveData<>();

    /**
     * Tasks started by startLoad that have not reached a terminal callback yet; onCleared uses it
     * to cancel them.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();

    public CurriculaViewModel2(Application application) {
        super(application);
    }



    /**
     * Keeps track of all the running tasks in the app.
     *
     * @param task the task used to tracked.
     */
    private void trackTask(AsyncTask task) {
        runningTasks.add(task);
    }

    /**
     * Stops the tracking for a particular task.
     *
     * @param task the task to be removed from tracking.
     */
    private void untrackTask(AsyncTask task) {
        runningTasks.remove(task);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Iterates over a copy, so untrackTask calls made while tasks cancel do not change the
        // list being walked; the true argument allows a running task's thread to be interrupted.
        for (AsyncTask task : new ArrayList<>(runningTasks)) {
            task.cancel(true);
        }
        runningTasks.clear();
    }



    /**
     * Shared by every task this view model starts; on success, error and cancel it untracks the
     * task before posting anything.
     */
    private DetailCallback<CurriculumDetailResult, Object> taskCallback= new DetailCallback<CurriculumDetailResult, Object>() {
        @Override
        public void onError(AsyncTask task, Object type) {
            untrackTask(task);
            statusLiveData.postValue(0);

        }

        @Override
        public void onCancelled(AsyncTask task) {
            untrackTask(task);
        }

        @Override
        public void onStart(CurriculumDetailResult param) {
            failureLiveData.postValue(param);
        }

        @Override
        public void onSuccess(AsyncTask task, CurriculumDetailResult details) {
            untrackTask(task);
            resultLiveData.postValue(details);
        }
    };
    public void startLoad(CurriculumEmployeesFragment fragment, int academyId, String sDropDownType,
                          String sDropDownAboveUnit, String sDropDownUnit, String sDropDownJob, int all,
                          String search, int order, String sorting,
                          int sortingType, int curriculumId, int membersType, int dueDate, boolean completed,
                          String language, int tpGroupId, int reload) {

        // execute() returns the task itself, and that instance is what gets tracked.
        trackTask(new CurriculumDetailTask(fragment,academyId,sDropDownType,sDropDownAboveUnit,
                sDropDownUnit,sDropDownJob,all,
                search,order,sorting,
                sortingType,curriculumId,membersType,dueDate,completed,
                language,tpGroupId,reload,taskCallback).execute());

    }
}
