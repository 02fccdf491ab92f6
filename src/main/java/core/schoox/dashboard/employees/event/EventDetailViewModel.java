/*
 * Loads one event's details, with its member list filtered and sorted, through EventDetailsTask.
 * Placeholders, results and errors are published on static LiveData that every instance shares.
 * Each started task is tracked until its callback reports success, error or cancellation, and any
 * task still tracked is cancelled when the model is cleared.
 */
package core.schoox.dashboard.employees.event;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class EventDetailViewModel extends AndroidViewModel {
    /**
     * Static, so every instance and observer shares these values; errors are posted as 0 whatever
     * their cause.
     */
    public static final MutableLiveData eventResult = new MutableLiveData<>();
    public static final MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public static final MutableLiveData<java.lang.Boolean> loadingState = new MutableLiveData<>();
    public static final MutableLiveData<EventDetails> eventUpdate = new MutableLiveData<>();

    private List<AsyncTask> tasks = new ArrayList<>();

    public EventDetailViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        this.tasks.add(task);
    }

    private void removeTask(AsyncTask task) {
        this.tasks.remove(task);
    }

    @Override
    protected void onCleared() {
        // Iterates a copy so the loop does not depend on removeTask calls made by the task
        // callbacks.
        for (AsyncTask task : new ArrayList<>(this.tasks)) {
            task.cancel(true);
        }
        this.tasks.clear();
        super.onCleared();
    }

    private StatefulAsyncCallback<EventDetails, Object> callback = new StatefulAsyncCallback<EventDetails, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        // onLoaded is not tied to a task, so it leaves the tracked list alone; EventDetailsTask
        // calls it with an empty placeholder before its request starts.
        @Override
        public void onLoaded(EventDetails event) {
            eventUpdate.postValue(event);
        }

        @Override
        public void onSuccess(AsyncTask task, EventDetails result) {
            removeTask(task);
            eventResult.postValue(result);
        }
    };


    public void loadEvent(EmployeeListFragment fragment, int academyId, String sType, String aboveUnit, String unit , String job, int all, String search, int order, String sorting, int sortingType, int eventId, int eventType, int membersType, boolean bundled){
        // execute() runs onPreExecute, and so onLoaded, before it returns the task that is then
        // tracked.
        addTask(new EventDetailsTask(fragment,academyId, sType, aboveUnit, unit, job, all, search, order, sorting, sortingType, eventId,eventType,membersType, bundled, callback).execute());
    }
}
