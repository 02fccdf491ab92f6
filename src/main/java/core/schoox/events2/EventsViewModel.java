/*
 * Drives a paged event list for the UI through LiveData. Calling requestEvents with offset 0 goes
 * through firstPageRequest: its mapped result posts an empty list to events and forwards the same
 * request to nextPageRequest. Later offsets go straight to nextPageRequest. That stream switches
 * to EventsRepository.fetchEvents and publishes each fetched page. The loading, loading-more,
 * empty and error LiveData are updated along the way. The hasMore and requestInFlight flags are
 * shared between requestEvents and the page observers to suppress duplicate or pointless page
 * loads.
 */
package core.schoox.events2;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventsViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingMoreState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> errorState = new MutableLiveData<>();
    private final MediatorLiveData<List<Event>> events = new MediatorLiveData<>();
    private final MutableLiveData<EventRequest> firstPageRequest = new MutableLiveData<>();
    private final MutableLiveData<EventRequest> nextPageRequest = new MutableLiveData<>();
    private LiveData<Pair<EventRequest, List<Event>>> firstPageResult;
    private LiveData<List<Event>> nextPageResult;
    /**
     * Updated from each fetched page's hasItems(); once false, requestEvents ignores further
     * requests until one arrives with offset 0.
     */
    private boolean hasMore = true;
    /**
     * Set only for offset > 0 requests and cleared when any page result arrives, so a second
     * scroll-triggered load is dropped while one is pending.
     */
    private boolean requestInFlight = false;


    public EventsViewModel(@NonNull Application application) {
        super(application);
        // Maps each first-page request to a pair of the request and an empty list. The empty list
        // is what gets posted to events, so the screen clears before the real page loads.
        firstPageResult = Transformations.map(firstPageRequest, new Function<EventRequest, Pair<EventRequest, List<Event>>>() {
            @Override
            public Pair<EventRequest, List<Event>> apply(EventRequest input) {
                loadingState.postValue(true);
                loadingMoreState.postValue(false);
                emptyState.postValue(false);
                List<Event> temporaryEvents = new ArrayList<>();
                return new Pair<>(input, temporaryEvents);
            }
        });
        // switchMap replaces the source each time nextPageRequest changes, so only the latest
        // request's repository result reaches the events observer.
        nextPageResult = Transformations.switchMap(nextPageRequest, new Function<EventRequest, LiveData<List<Event>>>() {
            @Override
            public LiveData<List<Event>> apply(EventRequest input) {

                long eventId = input.eventId;
                int offset = input.offset;
                int pageSize = input.pageSize;
                int sortOrder = input.sortOrder;
                String search = input.filter;
                String sortBy = input.sortField;
                int categoryId = input.categoryId;
                HashMap<String, String> filters = input.filters;

                // Offset 0 shows the full loading state; any later offset shows only the
                // loading-more indicator.
                loadingState.postValue(offset == 0);
                loadingMoreState.postValue(offset > 0);
                emptyState.postValue(false);

                // Start the request...
                LiveData<EventsPage> nextPageResult = EventsRepository.fetchEvents(offset, sortBy, sortOrder, pageSize, categoryId, search, filters);
                return Transformations.map(nextPageResult, new Function<EventsPage, List<Event>>() {
                    @Override
                    public List<Event> apply(EventsPage input) {

                        // A null page is treated as a failed fetch: the error flag is raised and
                        // an empty list is returned, leaving hasMore unchanged.
                        if (input == null) {
                            errorState.postValue(true);
                            return new ArrayList<>();
                        }
                        errorState.postValue(false);
                        hasMore = input.hasItems();
                        return input.getEvents();
                    }
                });
            }
        });
        // Clear the list, then hand the first page request over to the loader
        events.addSource(firstPageResult, new Observer<Pair<EventRequest, List<Event>>>() {
            @Override
            public void onChanged(@Nullable Pair<EventRequest, List<Event>> input) {
                loadingState.postValue(false);
                loadingMoreState.postValue(false);
                emptyState.postValue(false);

                if (input == null) {
                    return;
                }
                EventRequest request = input.first;
                // An upcoming-events request with no sort field stops here: it is shown as empty
                // and nothing is fetched.
                if (request.upcoming && TextUtils.isEmpty(request.sortField)) {
                    emptyState.postValue(true);
                    return;
                }
                List<Event> temporary = input.second;

                events.postValue(temporary);
                // Re-posting the first-page request to nextPageRequest is what actually starts the
                // fetch for offset 0.
                nextPageRequest.postValue(request);
            }
        });

        // Publish the loaded events and update the states
        events.addSource(nextPageResult, new Observer<List<Event>>() {
            @Override
            public void onChanged(List<Event> events2) {
                // Each page's list replaces the events value; this observer does not append it to
                // the previous list.
                events.postValue(events2);

                requestInFlight = false;
                loadingState.postValue(false);
                loadingMoreState.postValue(false);

                // The empty state is judged only for the first page (offset 0); an empty later
                // page does not mark the whole list empty.
                if (nextPageRequest.getValue() != null && nextPageRequest.getValue().offset == 0) {

                    emptyState.postValue(events2.isEmpty());

                }
            }
        });

    }

    public MutableLiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public MutableLiveData<Boolean> getErrorState() {
        return errorState;
    }

    public LiveData<List<Event>> getEvents() {
        return events;
    }

    /**
     * Entry point for loading a page. For example, a call with offset 20 while an offset-10
     * request is still pending returns at once. A call with offset 0 always goes through, because
     * it first resets hasMore. Uses setValue, so it must run on the main thread.
     */
    public void requestEvents(long eventId, boolean upcoming, int offset, String sortBy, int sortOrder, int pageSize, int categoryId, String search, HashMap<String, String> filters) {
        if (offset == 0) {
            hasMore = true;
        }
        if (offset > 0 && requestInFlight || !hasMore) {

            return;
        }
        if (offset == 0) {
            firstPageRequest.setValue(new EventRequest(eventId, upcoming, offset, sortBy, sortOrder, pageSize, categoryId, search, filters));
        } else {
            requestInFlight = true;
            nextPageRequest.setValue(new EventRequest(eventId, upcoming, offset, sortBy, sortOrder, pageSize, categoryId, search, filters));
        }
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<Boolean> getLoadingMoreState() {
        return loadingMoreState;
    }

    /**
     * Clears the three UI state flags synchronously with setValue, so it must be called on the
     * main thread; errorState is left as it is.
     */
    public void resetState() {
        loadingState.setValue(false);
        loadingMoreState.setValue(false);
        emptyState.setValue(false);
    }

    /**
     * Immutable snapshot of one request's parameters, passed through both request streams.
     */
    private class EventRequest {
        final int offset;
        final String sortField;
        final int sortOrder;
        final int pageSize;
        final int categoryId;
        private final String filter;
        private final long eventId;
        private final boolean upcoming;
        private final HashMap<String, String> filters;

        EventRequest(long eventId, boolean upcoming, int offset, String sortField, int sortOrder, int pageSize, int categoryId, String filter, HashMap<String, String> filters) {
            this.eventId = eventId;
            this.upcoming = upcoming;
            this.offset = offset;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
            this.pageSize = pageSize;
            this.categoryId = categoryId;
            this.filter = filter;
            this.filters = filters;
        }
    }
}
