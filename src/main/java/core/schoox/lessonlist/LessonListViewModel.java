/*
 * Turns lesson list requests into a list LiveData plus loading, empty and error flags. requestPage
 * sets a start-0 request on firstPageRequest and any other start on nextPageRequest. pageResult
 * pairs a start-0 request with an empty list, and the items observer for that pair clears the list
 * and reposts the same request to nextPageRequest, so every fetch runs through pageItems.
 * pageItems calls JobTrainingLoader.fetchPage and updates the shared hasMorePages and pageNumber
 * fields as pages arrive. The mediator only observes its sources while items has an active
 * observer, so nothing is fetched until getItems() is observed.
 */
package core.schoox.lessonlist;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives a paged lesson list. Start 0 requests go through firstPageRequest and reset the list. Any
 * other start goes through nextPageRequest and appends the next page from JobTrainingLoader.
 */
public class LessonListViewModel extends AndroidViewModel {

    /**
     * Only the page callback changes this, setting it from the last page's getCount(). It is sent
     * with every fetch and stored in PageRequest as pageNumber.
     */
    private int pageNumber;
    /**
     * Refreshed from page.hasMore() after each non-null page. Once it is false, requestPage drops
     * every non-zero start until a start-0 request resets it. A null page leaves it as it was.
     */
    private boolean hasMorePages = true;
    /**
     * Set when a non-zero-start request is sent and cleared when its items arrive. While it is
     * true, requestPage ignores every call, so at most one next-page fetch runs at a time.
     */
    private boolean fetchingPage = false;

    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isLoadingMore = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showEmpty = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showError = new MutableLiveData<>();
    private final MediatorLiveData<List<JobTraining>> items = new MediatorLiveData<>();

    private final MutableLiveData<PageRequest> firstPageRequest = new MutableLiveData<>();
    private final MutableLiveData<PageRequest> nextPageRequest = new MutableLiveData<>();

    /**
     * Does no fetching: it only pairs the start-0 request with a fresh empty list, so the items
     * observer can clear the list before handing the request on. apply runs for each new
     * firstPageRequest value, but only while items is being observed.
     */
    private LiveData<androidx.core.util.Pair<PageRequest, List<JobTraining>>> pageResult = Transformations.map(firstPageRequest, new androidx.arch.core.util.Function<PageRequest, androidx.core.util.Pair<PageRequest, List<JobTraining>>>() {
        @Override
        public androidx.core.util.Pair<PageRequest, List<JobTraining>> apply(PageRequest input) {
            isLoading.postValue(true);
            isLoadingMore.postValue(false);
            showEmpty.postValue(false);
            final List<JobTraining> items = new ArrayList<>();
            return new androidx.core.util.Pair<>(input, items);
        }
    });

    /**
     * switchMap drops the previous fetch's LiveData whenever a new request arrives, so once a
     * newer request has been set, a page from an older one no longer reaches items.
     */
    private LiveData<List<JobTraining>> pageItems = Transformations.switchMap(nextPageRequest, new androidx.arch.core.util.Function<PageRequest, LiveData<List<JobTraining>>>() {
        @Override
        public LiveData<List<JobTraining>> apply(PageRequest input) {
            final int start = input.start;
            final long userId = input.userId;
            final int academyId = input.academyId;
            final int filterId = input.filterId;
            final HashMap<String, String> filters = input.filters;
            final String filterType = input.filterType;
            final String categoryType = input.categoryType;
            final String mine = input.mine;
            final String query = input.query;
            // Start 0 shows the full-screen loader; any other start shows the load-more indicator.
            isLoading.postValue(start == 0);
            isLoadingMore.postValue(start > 0);
            showEmpty.postValue(false);

            // pageNumber is the field as read when this request is handled: the getCount() of the
            // last page received, or 0 before any page has arrived.
            LiveData<JobTrainingPage> jobTrainings = JobTrainingLoader.fetchPage(start, pageNumber, query, filterType, academyId, filterId, mine, filters, categoryType);

            return Transformations.map(jobTrainings, new androidx.arch.core.util.Function<JobTrainingPage, List<JobTraining>>() {
                @Override
                public List<JobTraining> apply(JobTrainingPage page) {
                    // A null page means the fetch failed. The empty list still goes to the items
                    // observer and replaces the shown list. For a start-0 request that observer
                    // also sets the empty state, so a failed first page raises both the error and
                    // the empty flags.
                    if (page == null) {
                        showError.postValue(true);
                        return new ArrayList<>();
                    }

                    showError.postValue(false);
                    hasMorePages = page.hasMore();
                    pageNumber = page.getCount();
                    return page.getItems();
                }
            });
        }
    });

    public LessonListViewModel(Application application) {
        super(application);
        items.addSource(pageResult, new Observer<androidx.core.util.Pair<PageRequest, List<JobTraining>>>() {
            @Override
            public void onChanged(androidx.core.util.Pair<PageRequest, List<JobTraining>> input) {
                // postValue keeps only the latest pending value, so these falses replace the trues
                // pageResult just posted before any observer sees them. The loader comes back on
                // when the reposted request reaches pageItems.
                isLoading.postValue(false);
                isLoadingMore.postValue(false);
                showEmpty.postValue(false);
                if (input == null) return;

                // A members request with no query ends here with the empty state shown, so no fetch
                // is queued.
                if (input.first.showMembers && TextUtils.isEmpty(input.first.query)) {
                    showEmpty.postValue(true);
                    return;
                }

                final PageRequest request = input.first;
                final List<JobTraining> items = input.second;
                LessonListViewModel.this.items.postValue(items);

                // Reposts the same start-0 request so that pageItems does the actual fetch.
                // fetchingPage stays false for it, so further requests are still accepted
                // meanwhile.
                nextPageRequest.postValue(request);
            }
        });
        items.addSource(pageItems, new Observer<List<JobTraining>>() {
            @Override
            public void onChanged(List<JobTraining> result) {
                items.postValue(result);
                // Clears the guard set by requestPage, letting the next non-zero start through.
                fetchingPage = false;
                isLoading.postValue(false);
                isLoadingMore.postValue(false);
                // Only a start 0 result can show the empty state. An empty later page leaves the
                // current list and flags as they are.
                if (nextPageRequest.getValue() != null && nextPageRequest.getValue().start == 0) {
                    showEmpty.postValue(result.isEmpty());
                }
            }
        });
    }

    public LiveData<List<JobTraining>> getItems() {
        return items;
    }

    public MutableLiveData<Boolean> getEmptyState() {
        return showEmpty;
    }

    public MutableLiveData<Boolean> getErrorState() {
        return showError;
    }

    // Start 0 starts over from the first page; any other start loads the next page.
    public void requestPage(long userId, boolean showMembers, int start, String query, String filterType, int academyId, int filterId, String mine, HashMap<String, String> filters, String categoryType) {
        // Resetting before the guard lets a refresh through after the last page was reached. For
        // example, once hasMore() returned false a call with start 5 returns at once, while start
        // 0 passes unless fetchingPage is still set.
        if (start == 0) hasMorePages = true;
        if (fetchingPage || !hasMorePages) return;

        if (start == 0) {
            // setValue must run on the main thread, so requestPage must be called there. The
            // request records pageNumber, but the fetch reads the field again when the request is
            // handled.
            firstPageRequest.setValue(new PageRequest(userId, showMembers, start, pageNumber, query, filterType, academyId, filterId, mine, filters, categoryType));
        } else {
            fetchingPage = true;
            nextPageRequest.setValue(new PageRequest(userId, showMembers, start, pageNumber, query, filterType, academyId, filterId, mine, filters, categoryType));
        }
    }

    public MutableLiveData<Boolean> getLoading() {
        return isLoading;
    }

    public LiveData<Boolean> getLoadingMore() {
        return isLoadingMore;
    }

    /**
     * Uses setValue, so this must also run on the main thread. The error flag is left as it is.
     */
    public void hideLoading() {
        isLoading.setValue(false);
        isLoadingMore.setValue(false);
        showEmpty.setValue(false);
    }

    /**
     * Snapshot of one requestPage call. filters holds the caller's map itself, so later changes to
     * that map are seen through this request.
     */
    private class PageRequest {
        final int start;
        final int pageNumber;
        final boolean showMembers;
        final long userId;
        final String query;
        final String filterType;
        final int academyId;
        final int filterId;
        final String mine;
        final HashMap<String, String> filters;
        final String categoryType;

        public PageRequest(long userId, boolean showMembers, int start, int pageNumber, String query, String filterType, int academyId, int filterId, String mine, HashMap<String, String> filters, String categoryType) {
            this.userId = userId;
            this.showMembers = showMembers;
            this.start = start;
            this.pageNumber = pageNumber;
            this.query = query;
            this.filterType = filterType;
            this.academyId = academyId;
            this.filterId = filterId;
            this.mine = mine;
            this.filters = filters;
            this.categoryType = categoryType;
        }
    }
}
