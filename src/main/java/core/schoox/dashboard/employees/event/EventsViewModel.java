/*
 * Loads pages of events through EventMembersTask and an academy's master events through
 * AcademyEventsTask. Results, the page number and errors are published on static LiveData shared
 * by every instance. Every started task is tracked until its callback removes it. The paged flag,
 * set by whichever load ran last, decides whether adding and removing tasks also updates the
 * loading state.
 */
package core.schoox.dashboard.employees.event;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class EventsViewModel extends AndroidViewModel {
    /**
     * Static, so every instance and observer sees the same values; both callbacks post every error
     * as 0.
     */
    public static final MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    public static final MutableLiveData<java.lang.Boolean> loading = new MutableLiveData<>();
    public static final MutableLiveData<EventsPage> eventsLive = new MutableLiveData<>();
    public static final MutableLiveData<EventsPage> moreEventsLive = new MutableLiveData<>();
    public static final MutableLiveData<String> academyEventsLive = new MutableLiveData<>();

    /**
     * Set from the page number that each successful events callback reports, not computed here.
     */
    private int page;
    /**
     * Overwritten by every load call, so it reflects the most recent call, not the mode a running
     * task was started in.
     */
    private boolean paged;

    private List<AsyncTask> tasks = new ArrayList<>();

    public EventsViewModel(Application application) {
        super(application);
    }

    /**
     * Tasks are always tracked, but loading is raised only in paged mode. A raised loading state is
     * cleared once every tracked task is removed.
     */
    private void addTask(AsyncTask task) {
        this.tasks.add(task);
        if (paged) {
            updateLoading();
        }
    }

    // Publishes the loading state only when it changes
    private void updateLoading() {
        boolean isLoading = !tasks.isEmpty();
        MutableLiveData<java.lang.Boolean> live = loading;
        // A value that was never set always gets a post; otherwise only a change is posted.
        if (live.getValue() == null) {
            live.postValue(isLoading);
        } else if (!live.getValue().equals(isLoading)) {
            live.postValue(isLoading);
        }
    }

    private void removeTask(AsyncTask task) {
        this.tasks.remove(task);
        // Also runs when loading is TRUE, so a paged load still running after an academy load
        // switched the flag off can still lower the state. For example, paged task A raises
        // loading; academy task B is then added with no update; A's removal keeps loading true
        // because B remains; B's removal posts false.
        if (paged || java.lang.Boolean.TRUE.equals(loading.getValue())) {
            updateLoading();
        }
    }

    private PagedAsyncCallback<EventsPage, Object> eventsCallback = new PagedAsyncCallback<EventsPage, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, EventsPage result, int page) {
            removeTask(task);
            setPage(page);
            eventsLive.postValue(result);
        }
    };

    private AsyncCallback<String, Object> academyCallback = new AsyncCallback<String, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            errorCode.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, String result) {
            removeTask(task);
            academyEventsLive.postValue(result);
        }
    };

    public void loadEvents(int academyId, int categoryId, int membersType, int sortBy, String eventStatus, int start, String search, int masterId, String masterTitle, int fromDate, int toDate, boolean paged) {
        this.paged = paged;
        addTask(new EventMembersTask(academyId, categoryId, membersType, sortBy, eventStatus, start, search, masterId, masterTitle, fromDate, toDate, eventsCallback).execute());
    }

    public void loadAcademyEvents(int academyId) {
        // Academy loads turn paged mode off, so they never raise the loading state.
        this.paged = false;
        addTask(new AcademyEventsTask(academyId, academyCallback).execute());
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
