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
 * Drives a paged lesson list. Kind 0 requests go through firstPageRequest and reset the list. Any
 * other kind goes through nextPageRequest and appends the next page from JobTrainingLoader.
 */
public class LessonListViewModel extends AndroidViewModel {

    /**
     * Only the page callback changes this, setting it from the last page's getCount(). It is sent
     * with every fetch and stored in PageRequest as sortOrder.
     */
    private int pageNumber;
    private boolean hasMorePages = true;
    /**
     * Set when a non-zero-kind request is sent and cleared when its items arrive. While it is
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
     * The first-page path does no fetch itself. It pairs the request with an empty list so the
     * observer can clear the shown items, then queue the real fetch on nextPageRequest.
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

    private LiveData<List<JobTraining>> pageItems = Transformations.switchMap(nextPageRequest, new androidx.arch.core.util.Function<PageRequest, LiveData<List<JobTraining>>>() {
        @Override
        public LiveData<List<JobTraining>> apply(PageRequest input) {
            final int kind = input.kind;
            final long lessonId = input.lessonId;
            final int position = input.position;
            final int limit = input.limit;
            final HashMap<String, String> filters = input.filters;
            final String title = input.title;
            final String search = input.search;
            final String name = input.name;
            final String courseId = input.courseId;
            // Kind 0 shows the full-screen loader; any other kind shows the load-more indicator.
            isLoading.postValue(kind == 0);
            isLoadingMore.postValue(kind > 0);
            showEmpty.postValue(false);

            LiveData<JobTrainingPage> jobTrainings = JobTrainingLoader.fetchPage(kind, pageNumber, courseId, title, position, limit, name, filters, search);

            return Transformations.map(jobTrainings, new androidx.arch.core.util.Function<JobTrainingPage, List<JobTraining>>() {
                @Override
                public List<JobTraining> apply(JobTrainingPage page) {
                    // A null page raises the error state and yields an empty list. hasMorePages
                    // and pageNumber keep their previous values.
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
                isLoading.postValue(false);
                isLoadingMore.postValue(false);
                showEmpty.postValue(false);
                if (input == null) return;

                // A refresh with no course id ends here with the empty state shown, so no fetch is
                // queued.
                if (input.first.refresh && TextUtils.isEmpty(input.first.courseId)) {
                    showEmpty.postValue(true);
                    return;
                }

                final PageRequest request = input.first;
                final List<JobTraining> items = input.second;
                // Publishes the empty list so old rows disappear before the fetch result arrives.
                LessonListViewModel.this.items.postValue(items);

                // Forwarding the same request starts the actual fetch through pageItems.
                nextPageRequest.postValue(request);
            }
        });
        items.addSource(pageItems, new Observer<List<JobTraining>>() {
            @Override
            public void onChanged(List<JobTraining> result) {
                items.postValue(result);
                fetchingPage = false;
                isLoading.postValue(false);
                isLoadingMore.postValue(false);
                // Only a kind 0 result can show the empty state. An empty later page leaves the
                // current list and flags as they are.
                if (nextPageRequest.getValue() != null && nextPageRequest.getValue().kind == 0) {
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

    // Kind 0 starts over from the first page; any other kind loads the next page.
    public void requestPage(long lessonId, boolean refresh, int newKind, String courseId, String title, int position, int limit, String name, HashMap<String, String> filters, String search) {
        // Starting over re-enables paging even after the last page was reached. It is still
        // skipped while a next-page fetch is in flight.
        if (newKind == 0) hasMorePages = true;
        if (fetchingPage || !hasMorePages) return;

        if (newKind == 0) {
            firstPageRequest.setValue(new PageRequest(lessonId, refresh, newKind, pageNumber, courseId, title, position, limit, name, filters, search));
        } else {
            fetchingPage = true;
            nextPageRequest.setValue(new PageRequest(lessonId, refresh, newKind, pageNumber, courseId, title, position, limit, name, filters, search));
        }
    }

    public MutableLiveData<Boolean> getLoading() {
        return isLoading;
    }

    public LiveData<Boolean> getLoadingMore() {
        return isLoadingMore;
    }

    public void hideLoading() {
        isLoading.setValue(false);
        isLoadingMore.setValue(false);
        showEmpty.setValue(false);
    }

    private class PageRequest {
        final int kind;
        final int sortOrder;
        final boolean refresh;
        final long lessonId;
        final String courseId;
        final String title;
        final int position;
        final int limit;
        final String name;
        final HashMap<String, String> filters;
        final String search;

        public PageRequest(long lessonId, boolean refresh, int kind, int sortOrder, String courseId, String title, int position, int limit, String name, HashMap<String, String> filters, String search) {
            this.lessonId = lessonId;
            this.refresh = refresh;
            this.kind = kind;
            this.sortOrder = sortOrder;
            this.courseId = courseId;
            this.title = title;
            this.position = position;
            this.limit = limit;
            this.name = name;
            this.filters = filters;
            this.search = search;
        }
    }
}
